/*
 * Stand-in for the platform's request of custom system parameters; an empty one asks for all.
 */
package kd.bos.entity.param;

public class CustomParam {
}
