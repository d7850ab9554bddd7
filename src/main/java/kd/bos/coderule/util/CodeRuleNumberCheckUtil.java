/*
 * Checks that a number is made of the text before its serial, a serial, and the text after it.
 */
package kd.bos.coderule.util;

public class CodeRuleNumberCheckUtil {

    /**
     * 编号以前半段开头、以后半段结尾，且中间还有流水号
     */
    public static boolean checkNumberComponents(String number, String beforeSNNumber, String afterSNNumber) {
        return number.startsWith(beforeSNNumber) && number.endsWith(afterSNNumber)
                && number.length() > beforeSNNumber.length() + afterSNNumber.length();
    }
}
