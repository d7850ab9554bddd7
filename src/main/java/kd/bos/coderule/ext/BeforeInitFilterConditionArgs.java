/*
 * Holds what a plugin may narrow before the filter condition form opens: the field keys offered,
 * and one filter column per field, a map with its fieldName and a mutable compareTypes list of
 * CompareTypeDto.
 */
package kd.bos.coderule.ext;

import java.util.List;
import java.util.Map;

public class BeforeInitFilterConditionArgs {

    /**
     * 可用条件字段
     */
    private List<String> fieldKeys;

    /**
     * 过滤列
     */
    private List<Map<String, Object>> filterColumns;

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }
}
