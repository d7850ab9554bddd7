/*
 * Contract for code-rule edit plugins: each one names its business object and may override either
 * empty default hook to adjust the filter or stop a save.
 */
package kd.bos.coderule.ext;

public interface ICodeRuleEditPlugin {

    /**
     * 指定插件所需要的业务对象
     */
    String getBizObjectNumber();

    /**
     * 自定义设置可用条件
     */
    default void beforeInitFilterCondition(BeforeInitFilterConditionArgs args) {
    }

    /**
     * 保存前（可自定义处理一些逻辑）
     */
    default void beforeSaveCodeRuleData(BeforeSaveCodeRuleDataArgs args) {
    }
}
