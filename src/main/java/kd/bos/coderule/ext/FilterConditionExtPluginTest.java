/*
 * Sample code-rule edit plugin bound to gl_voucher that narrows the filter setup and can block a
 * save. Before the filter is initialised, it trims the compare types of the billstatus column in
 * place to id 105. It then replaces the field key list so that only billstatus stays available.
 * Before a save, it cancels the save with an error message whenever the cover flag is false.
 */
package kd.bos.coderule.ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareTypeDto;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 测试插件
 */
@Deprecated
public final class FilterConditionExtPluginTest implements ICodeRuleEditPlugin {

    /**
     * 指定所需要的实体
     */
    @Override
    public String getBizObjectNumber() {
        return "gl_voucher";
    }

    /**
     * 自定义设置可用条件
     */
    @Override
    public void beforeInitFilterCondition(BeforeInitFilterConditionArgs args) {

        // 获取原始条件
        List<String> fieldKeys = args.getFieldKeys();

        // 可用条件
        List<String> enableFieldKeys = new ArrayList<>();

        // 获取原始过滤值
        List<Map<String, Object>> filterColumns = args.getFilterColumns();

        // 设置过滤值
        if (CollectionUtils.isNotEmpty(filterColumns)) {
            for (Map<String, Object> filterColumn : filterColumns) {
                // String.valueOf turns a missing fieldName into the text "null", so such a column
                // is skipped rather than failing.
                if (StringUtils.equals("billstatus", String.valueOf(filterColumn.get("fieldName")))) {
                    // The unchecked cast assumes this entry holds a List of CompareTypeDto.
                    // removeIf edits that same list inside the column map, so the narrowing
                    // reaches the caller without any setter.
                    List<CompareTypeDto> compareTypes = (List<CompareTypeDto>) filterColumn.get("compareTypes");
                    // 仅保留比较类型 105
                    compareTypes.removeIf(compareTypeDto -> !StringUtils.equals("105", compareTypeDto.getId()));
                }
            }
        }

        // When fieldKeys is null or empty, enableFieldKeys stays empty, and an empty list is set
        // back on the args.
        if (CollectionUtils.isNotEmpty(fieldKeys)) {
            for (String fieldKey : fieldKeys) {
                // 仅保留状态
                if (StringUtils.equals("billstatus", fieldKey)) {
                    enableFieldKeys.add(fieldKey);
                }
            }
        }

        // 重新设置过滤条件
        args.setFieldKeys(enableFieldKeys);
    }

    /**
     * 自定义锁定规则
     */
    @Override
    public void beforeSaveCodeRuleData(BeforeSaveCodeRuleDataArgs args) {

        // 获取是否覆盖
        Boolean updateCover = args.getUpdateCover();
        // True or unset lets the save go on; false sets cancel so that later steps are not run, and
        // passes the message back out.
        if (Boolean.FALSE.equals(updateCover)) {
            args.setCancel(true); // 不触发后续流程
            args.setErrorMsg("Not allowed to close!(test plugin)");
        }
    }
}
