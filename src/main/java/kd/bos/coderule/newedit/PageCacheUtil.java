/*
 * Keeps the stored code rule that the edit form opened, by its id in the page cache, and gives it
 * back as loaded now; a new rule keeps none.
 */
package kd.bos.coderule.newedit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PageCacheUtil {

    private static final String CODERULE_ID = "codeRuleId";

    public static void putDynamicObjectToPageCache(AbstractFormPlugin formPlugin, DynamicObject codeRule) {
        formPlugin.getPageCache().put(CODERULE_ID, (String) codeRule.getPkValue());
    }

    public static DynamicObject getDynamicObjectFromPageCache(AbstractFormPlugin formPlugin) {
        String codeRuleId = formPlugin.getPageCache().get(CODERULE_ID);
        return StringUtils.isBlank(codeRuleId) ? null : BusinessDataServiceHelper.loadSingle(codeRuleId, "bos_coderule");
    }
}
