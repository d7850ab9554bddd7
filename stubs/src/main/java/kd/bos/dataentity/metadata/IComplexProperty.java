/*
 * Stand-in for the platform's complex (referencing) property.
 */
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
}
