/*
 * A generator failure with its error code.
 */
package kd.bos.generator.common;

import kd.bos.exception.KDException;

public class GeneratorException extends KDException {

    /**
     * The code string and the message are wrapped in the platform's ErrorCode, which is a
     * different type from the nested enum of the same name.
     */
    public GeneratorException(String code, String message) {
        super(new kd.bos.exception.ErrorCode(code, message));
    }

    public enum ErrorCode {
        // 持久层中无对应数据
        ERRCODE_CHECK_DB_WITHOUT_INIT("IDGEN_CHECK_DB_WITHOUT_INIT"),
        ;

        private final String code;

        ErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
