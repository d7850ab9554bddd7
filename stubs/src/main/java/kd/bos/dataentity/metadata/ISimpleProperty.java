/*
 * Stand-in for the platform's simple (value) property.
 */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
