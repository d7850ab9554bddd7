/*
 * Code-rule helpers shared by the forms.
 */
package kd.bos.coderule.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class CodeRuleUtils {

    /**
     * 编码规则的实体类型
     */
    public static DynamicObjectType getDynamicObjectType() {
        // Looked up from EntityMetadataCache on each call under bos_coderule, the same form number
        // the edit form loads rules from.
        return EntityMetadataCache.getDataEntityType("bos_coderule");
    }
}
