/*
 * One segment of a code rule as the number helpers read it: its type and position, the value
 * source (fixed text or format, field path), the length with its fill or cut settings, and whether
 * it is shown, split off or part of the sort key.
 */
package kd.bos.coderule.api;

/**
 * A plain holder: each setter stores what it is given, and the getters use the get prefix even for
 * booleans, such as getVisable and getIsSplitSign.
 */
public class CodeRuleEntryInfo {

    /**
     * Has a setter but no getter, and CodeRuleInfo.setRuleEntry does not set it, so it stays null
     * unless setCodeRuleInfo is called.
     */
    private CodeRuleInfo codeRuleInfo;

    /**
     * 编码段类型
     */
    private String attributeType;

    /**
     * Position of the segment within its rule; the example numbers its three segments 1, 2, 3 in
     * list order.
     */
    private int seq;

    /**
     * Defaults to 0; the example gives a length only to its serial segment.
     */
    private int length;

    private boolean visable;

    private boolean isSplitSign;

    private String splitSign;

    /**
     * 常量值或日期格式
     */
    private String format;

    /**
     * 业务对象字段路径
     */
    private String valueAtribute;

    /**
     * Defaults to false, like every boolean here, so a segment is outside the sort key unless this
     * is set.
     */
    private boolean isSortItem;

    private String attUsingMode;

    /**
     * A String rather than a char; the example passes "0".
     */
    private String addchar;

    private boolean addstyle;

    private boolean cutstyle;

    public void setCodeRuleInfo(CodeRuleInfo codeRuleInfo) {
        this.codeRuleInfo = codeRuleInfo;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean getVisable() {
        return visable;
    }

    public void setVisable(boolean visable) {
        this.visable = visable;
    }

    public boolean getIsSplitSign() {
        return isSplitSign;
    }

    public void setIsSplitSign(boolean isSplitSign) {
        this.isSplitSign = isSplitSign;
    }

    public String getSplitSign() {
        return splitSign;
    }

    public void setSplitSign(String splitSign) {
        this.splitSign = splitSign;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getValueAtribute() {
        return valueAtribute;
    }

    public void setValueAtribute(String valueAtribute) {
        this.valueAtribute = valueAtribute;
    }

    public boolean getIsSortItem() {
        return isSortItem;
    }

    public void setIsSortItem(boolean isSortItem) {
        this.isSortItem = isSortItem;
    }

    public String getAttUsingMode() {
        return attUsingMode;
    }

    public void setAttUsingMode(String attUsingMode) {
        this.attUsingMode = attUsingMode;
    }

    public String getAddchar() {
        return addchar;
    }

    public void setAddchar(String addchar) {
        this.addchar = addchar;
    }

    public boolean getAddstyle() {
        return addstyle;
    }

    public void setAddstyle(boolean addstyle) {
        this.addstyle = addstyle;
    }

    public boolean getCutstyle() {
        return cutstyle;
    }

    public void setCutstyle(boolean cutstyle) {
        this.cutstyle = cutstyle;
    }
}
