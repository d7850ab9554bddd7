/*
 * A code rule as the number helpers read it: its id, name, segments and serial fill settings.
 */
package kd.bos.coderule.api;

import java.util.ArrayList;
import java.util.List;

public class CodeRuleInfo {

    private String id;

    private String name;

    /**
     * 编码段
     */
    private List<CodeRuleEntryInfo> ruleEntry = new ArrayList<>();

    /**
     * 流水号用0补位
     */
    private boolean fillWithZero;

    /**
     * 超过设置长度时自动升位
     */
    private boolean autoIncrLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CodeRuleEntryInfo> getRuleEntry() {
        return ruleEntry;
    }

    /**
     * Keeps the given list itself; the example passes List.of, which is immutable, so adding
     * through getRuleEntry then throws UnsupportedOperationException.
     */
    public void setRuleEntry(List<CodeRuleEntryInfo> ruleEntry) {
        this.ruleEntry = ruleEntry;
    }

    public boolean isFillWithZero() {
        return fillWithZero;
    }

    public void setFillWithZero(boolean fillWithZero) {
        this.fillWithZero = fillWithZero;
    }

    /**
     * Reads the same field as isAutoIncrLength; both getters return it.
     */
    public boolean getAutoIncrLength() {
        return autoIncrLength;
    }

    public boolean isAutoIncrLength() {
        return autoIncrLength;
    }

    public void setAutoIncrLength(boolean autoIncrLength) {
        this.autoIncrLength = autoIncrLength;
    }
}
