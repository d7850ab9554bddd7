/*
 * What the generator answers: a number handed out, or the reason none was.
 */
package kd.bos.generator.common;

public class Result {

    private final boolean success;

    private final Object data;

    private final ErrorType errorType;

    Result(boolean success, Object data, ErrorType errorType) {
        this.success = success;
        this.data = data;
        this.errorType = errorType;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
