/*
 * Stand-in for the platform's marker of an SDK module.
 */
package kd.sdk.module;

public interface Module {
}
