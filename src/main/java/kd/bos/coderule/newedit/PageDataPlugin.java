/*
 * Checks, saves, enables and disables the code rule of the edit form. The model's header and
 * segment rows are copied onto a bos_coderule record, which is written whole.
 */
package kd.bos.coderule.newedit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 编码规则数据
 */
public class PageDataPlugin {

    private static final String RULEENTRY = "ruleentry";

    private static final String BOS_CODERULE = "bos-coderule";

    /**
     * 表单插件
     */
    private AbstractFormPlugin formPlugin;

    /**
     * 数据模型
     */
    private IDataModel dataModel;

    public PageDataPlugin(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
    }

    /**
     * 保存前校验，不通过的原因追加到 errMsg
     */
    public boolean checkData(StringBuilder errMsg) {
        // Only messages appended by this call count: if errMsg already held 10 characters and
        // nothing is added, the length stays 10 and the result is true.
        int length = errMsg.length();
        if (StringUtils.isBlank(dataModel.getDataEntity().getString("name"))) {
            appendMessage(errMsg, ResManager.loadKDString("“名称”不能为空。", "PageDataPlugin_0", BOS_CODERULE));
        }
        int rowCount = dataModel.getEntryRowCount(RULEENTRY);
        if (rowCount == 0) {
            appendMessage(errMsg, ResManager.loadKDString("请至少添加一个编码段。", "PageDataPlugin_1", BOS_CODERULE));
        }
        // Each row is checked against every rule, so one row can add several messages; a
        // date-field row with neither path nor format adds two.
        for (int row = 0; row < rowCount; row++) {
            DynamicObject entry = dataModel.getEntryRowEntity(RULEENTRY, row);
            String type = entry.getString("attributetype");
            if (isType(type, CodeRuleEntryTypeEnum.TYPE_FIX_TEXT) && StringUtils.isBlank(entry.getString("fixval"))) {
                // row + 1 makes the position one-based, so row 0 is reported as the 1st segment.
                appendMessage(errMsg, String.format(ResManager.loadKDString("第%s个编码段“常量”的值不能为空。", "PageDataPlugin_2", BOS_CODERULE), row + 1));
            }
            // Types 2, 8 and 64 take their value from a field path, so each needs one.
            if ((isType(type, CodeRuleEntryTypeEnum.TYPE_DATE_FIELD) || isType(type, CodeRuleEntryTypeEnum.TYPE_ITEM_FIELD)
                    || isType(type, CodeRuleEntryTypeEnum.TYPE_LIST_FIELD)) && StringUtils.isBlank(entry.getString("valueatribute"))) {
                appendMessage(errMsg, String.format(ResManager.loadKDString("第%s个编码段未选择字段。", "PageDataPlugin_3", BOS_CODERULE), row + 1));
            }
            // Types 2 and 9 are date segments and need a format.
            if ((isType(type, CodeRuleEntryTypeEnum.TYPE_DATE_FIELD) || isType(type, CodeRuleEntryTypeEnum.TYPE_SYSTEM_TIME_FIELD))
                    && StringUtils.isBlank(entry.getString("format"))) {
                appendMessage(errMsg, String.format(ResManager.loadKDString("第%s个编码段未设置日期格式。", "PageDataPlugin_4", BOS_CODERULE), row + 1));
            }
            // An unset length of 0 fails here, as a negative one does.
            if (isType(type, CodeRuleEntryTypeEnum.TYPE_SEQ) && entry.getLong("length") <= 0) {
                appendMessage(errMsg, String.format(ResManager.loadKDString("第%s个编码段“流水号”的长度必须大于0。", "PageDataPlugin_5", BOS_CODERULE), row + 1));
            }
        }
        return errMsg.length() == length;
    }

    /**
     * equals is called on the enum's code, so a null type does not throw; it simply matches
     * nothing.
     */
    private static boolean isType(String type, CodeRuleEntryTypeEnum typeEnum) {
        return typeEnum.getTypeStr().equals(type);
    }

    /**
     * A newline goes only between messages, never before the first.
     */
    private static void appendMessage(StringBuilder errMsg, String message) {
        if (errMsg.length() > 0) {
            errMsg.append('\n');
        }
        errMsg.append(message);
    }

    /**
     * 保存规则头和编码段，新规则的主键写回模型
     */
    public void save(String codeRuleId, DynamicObject bizobject) {
        // A blank id means the rule has not been saved, so a fresh record is made; otherwise the
        // stored record is loaded and overwritten.
        DynamicObject codeRule = StringUtils.isBlank(codeRuleId) ? BusinessDataServiceHelper.newDynamicObject("bos_coderule")
                : BusinessDataServiceHelper.loadSingle(codeRuleId, "bos_coderule");
        copyRule(dataModel.getDataEntity(), codeRule);
        SaveServiceHelper.save(new DynamicObject[]{codeRule});
        // Writing the key back makes the next save load this record instead of creating a second
        // one, and lets enable and disable find it.
        dataModel.getDataEntity().set("id", codeRule.getPkValue());
        // Marked unchanged after the write, so the model no longer reports the saved values as
        // unsaved changes.
        dataModel.setDataChanged(false);
        formPlugin.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "PageDataPlugin_6", BOS_CODERULE));
    }

    public Map<Boolean, String> enable(String codeRuleId) {
        return changeEnable(codeRuleId, true);
    }

    public Map<Boolean, String> disable(String codeRuleId) {
        return changeEnable(codeRuleId, false);
    }

    /**
     * The map holds one entry: key true with a success message, or key false with the reason
     * nothing was saved.
     */
    private Map<Boolean, String> changeEnable(String codeRuleId, boolean enable) {
        Map<Boolean, String> result = new HashMap<>(1);
        DynamicObject codeRule = StringUtils.isBlank(codeRuleId) ? null : BusinessDataServiceHelper.loadSingle(codeRuleId, "bos_coderule");
        if (codeRule == null) {
            result.put(Boolean.FALSE, ResManager.loadKDString("编码规则尚未保存，请先保存。", "PageDataPlugin_7", BOS_CODERULE));
        } else if (codeRule.getBoolean("enable") == enable) {
            result.put(Boolean.FALSE, enable ? ResManager.loadKDString("编码规则已是启用状态。", "PageDataPlugin_8", BOS_CODERULE)
                    : ResManager.loadKDString("编码规则已是禁用状态。", "PageDataPlugin_9", BOS_CODERULE));
        } else {
            // Only the enable flag changes on the loaded record, so segment edits still unsaved in
            // the form are not written by this.
            codeRule.set("enable", enable);
            SaveServiceHelper.save(new DynamicObject[]{codeRule});
            // The model gets the new flag without setValue, so no property-change event fires for
            // it.
            dataModel.getDataEntity().set("enable", enable);
            result.put(Boolean.TRUE, enable ? ResManager.loadKDString("启用成功。", "PageDataPlugin_10", BOS_CODERULE)
                    : ResManager.loadKDString("禁用成功。", "PageDataPlugin_11", BOS_CODERULE));
        }
        return result;
    }

    /**
     * 把两者都有的字段从 source 复制到 target，编码段按行复制；主键不复制
     */
    static void copyRule(DynamicObject source, DynamicObject target) {
        // Walks the target's properties, so a source field the target lacks is never copied.
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String name = property.getName();
            // Skipping id keeps the target's own key; the same skip applies to each segment row in
            // the recursive calls.
            if ("id".equals(name) || source.getDataEntityType().getProperties().get(name) == null) {
                continue;
            }
            // A collection is replaced row by row: if the target had 2 segments and the source has
            // 3, both are cleared and 3 new rows are added and filled by this same method.
            if (source.get(name) instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    copyRule(row, rows.addNew());
                }
            } else {
                // Anything else is set as the source holds it, so a reference field gets the same
                // object, not a copy.
                target.set(name, source.get(name));
            }
        }
    }
}
