/*
 * Builds the generator's results.
 */
package kd.bos.generator.common;

public class ResultUtil {

    /**
     * success never carries an error type and error never carries data, so callers check isSuccess
     * before reading either.
     */
    public static Result success(Object data) {
        return new Result(true, data, null);
    }

    public static Result error(ErrorType errorType) {
        return new Result(false, null, errorType);
    }
}
