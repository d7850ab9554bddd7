/*
 * The code-rule segment types, each with the code stored as the segment's attributetype.
 */
package kd.bos.coderule.enums;

public enum CodeRuleEntryTypeEnum {
    // 常量
    TYPE_FIX_TEXT("1"),
    // 业务对象日期
    TYPE_DATE_FIELD("2"),
    // 业务对象字段
    TYPE_ITEM_FIELD("8"),
    // 系统日期
    TYPE_SYSTEM_TIME_FIELD("9"),
    // 随机码
    TYPE_RANDOM_NUMBER("10"),
    // 流水号
    TYPE_SEQ("16"),
    // 系统字段
    TYPE_LIST_FIELD("64"),
    // 校验码
    CHECK_CODE("128"),
    ;

    private final String typeStr;

    CodeRuleEntryTypeEnum(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getTypeStr() {
        return typeStr;
    }
}
