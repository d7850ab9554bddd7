/*
 * Stand-in for the platform's business exception, showing its error code's message.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
    }
}
