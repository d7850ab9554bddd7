/*
 * Stand-in for the platform's material field.
 */
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
}
