/*
 * The serial recovered from a number ("-1" when the number does not fit its rule) together with
 * the sort key that the number was built under.
 */
package kd.bos.coderule.util;

public class CodeRuleNumberDTO {

    private final String serialNumber;

    private final String sortItemValue;

    public CodeRuleNumberDTO(String serialNumber, String sortItemValue) {
        this.serialNumber = serialNumber;
        this.sortItemValue = sortItemValue;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSortItemValue() {
        return sortItemValue;
    }
}
