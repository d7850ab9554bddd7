/*
 * System fields that a code-rule segment of type 64 can take its value from: the organization's
 * city and the operator, each a branch key, with sub-fields keyed "<branch>.<field>" and named
 * "<BRANCH>_<FIELD>", so that a key maps to its item by valueOf(key.replace('.', '_').toUpperCase()).
 */
package kd.bos.coderule;

import kd.bos.coderule.util.MultiLangEnumBridge;
import kd.bos.dataentity.resource.ResManager;

public enum CodeRuleSysBizObject {
    ORGCITY("orgcity", new MultiLangEnumBridge(ResManager.loadKDString("组织所在城市", "CodeRuleSysBizObject_0", "bos-coderule"), "CodeRuleSysBizObject_0", "bos-coderule")),
    ORGCITY_NUMBER("orgcity.number", new MultiLangEnumBridge(ResManager.loadKDString("编码", "CodeRuleSysBizObject_1", "bos-coderule"), "CodeRuleSysBizObject_1", "bos-coderule")),
    ORGCITY_NAME("orgcity.name", new MultiLangEnumBridge(ResManager.loadKDString("名称", "CodeRuleSysBizObject_2", "bos-coderule"), "CodeRuleSysBizObject_2", "bos-coderule")),
    OPERATOR("operator", new MultiLangEnumBridge(ResManager.loadKDString("操作人", "CodeRuleSysBizObject_3", "bos-coderule"), "CodeRuleSysBizObject_3", "bos-coderule")),
    OPERATOR_NUMBER("operator.number", new MultiLangEnumBridge(ResManager.loadKDString("编码", "CodeRuleSysBizObject_4", "bos-coderule"), "CodeRuleSysBizObject_4", "bos-coderule")),
    OPERATOR_NAME("operator.name", new MultiLangEnumBridge(ResManager.loadKDString("名称", "CodeRuleSysBizObject_5", "bos-coderule"), "CodeRuleSysBizObject_5", "bos-coderule")),
    ;

    private final String key;

    private final MultiLangEnumBridge bridge;

    CodeRuleSysBizObject(String key, MultiLangEnumBridge bridge) {
        this.key = key;
        this.bridge = bridge;
    }

    public String getKey() {
        return key;
    }

    /**
     * 当前语言的显示名称
     */
    public String getValue() {
        return bridge.loadKDString();
    }
}
