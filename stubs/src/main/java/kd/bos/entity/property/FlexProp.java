/*
 * Stand-in for the platform's flex (auxiliary dimensions) field.
 */
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
}
