/*
 * Why the generator handed out no number.
 */
package kd.bos.generator.common;

public enum ErrorType {
    // 高性能断号已关闭或无可用断号
    COMPENSATOR_CLOSE_TAG,
}
