/*
 * Reacts to changes on the code-rule edit form: rebuilds the segment display from the stored rule,
 * checks a segment's new type (a refused type is set back, an accepted one clears the row's
 * values), rebuilds the type combo when check codes are switched, clears the field paths when the
 * business object changes, and takes what the related forms return.
 */
package kd.bos.coderule.newedit;

import java.util.Map;

import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码规则页面值变化
 */
public class PageChangePlugin {

    private static final String RULEENTRY = "ruleentry";

    private static final String ATTRIBUTETYPE = "attributetype";

    /**
     * 编码段类型变化时清空的值
     */
    private static final String[] VALUE_FIELDS = {"fixval", "format", "valueatribute", "valueatributeshow"};

    /**
     * 表单插件
     */
    private AbstractFormPlugin formPlugin;

    /**
     * 数据模型
     */
    private IDataModel dataModel;

    /**
     * Built over the same form plugin and model as this class; it rebuilds the type combo, checks
     * type changes and looks up field names.
     */
    private AttributetypeUtil attributetypeUtil;

    public PageChangePlugin(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
        this.attributetypeUtil = new AttributetypeUtil(formPlugin, dataModel);
    }

    /**
     * 按已保存的规则重建编码段类型和字段显示名称
     */
    public void rebuildItem(DynamicObject codeRule) {
        // A new rule has no stored record, so there is nothing to rebuild.
        if (codeRule == null) {
            return;
        }
        attributetypeUtil.rebuild(codeRule);
        // The business object number is read from the stored rule once and used for every row's
        // name lookup.
        String bizObjectNumber = codeRule.getDynamicObject("bizobjectid").getString("number");
        for (int row = 0; row < dataModel.getEntryRowCount(RULEENTRY); row++) {
            String attrId = (String) dataModel.getValue("valueatribute", row);
            // Rows without a field path, such as constant or serial segments, keep their display
            // value unchanged.
            if (StringUtils.isNotBlank(attrId)) {
                // The type is stored as a String code, so it is parsed here; a row with a path but
                // a blank type makes parseInt throw NumberFormatException.
                int attributetype = Integer.parseInt((String) dataModel.getValue(ATTRIBUTETYPE, row));
                dataModel.setValue("valueatributeshow", attributetypeUtil.getAttrNameById(attributetype, bizObjectNumber, attrId), row);
            }
        }
    }

    public void changeByProperty(PropertyChangedArgs e) {
        // Only the first change in the set is read; its row index is used only by the type case.
        ChangeData changeData = e.getChangeSet()[0];
        switch (e.getProperty().getName()) {
            case ATTRIBUTETYPE:
                changeAttributetype(e, changeData);
                break;
            case "ischeckcode":
                // The combo is rebuilt from the current model, not the stored rule, so the unsaved
                // check-code setting is the one it sees.
                attributetypeUtil.rebuild(dataModel.getDataEntity());
                break;
            case "bizobjectid":
                // 业务对象变化，字段路径失效
                for (int row = 0; row < dataModel.getEntryRowCount(RULEENTRY); row++) {
                    dataModel.setValue("valueatribute", null, row);
                    dataModel.setValue("valueatributeshow", null, row);
                }
                break;
            default:
                break;
        }
    }

    private void changeAttributetype(PropertyChangedArgs e, ChangeData changeData) {
        int row = changeData.getRowIndex();
        CodeRuleEntryTypeEnum typeEnum = null;
        // Type codes are unique, so at most one matches; a value that matches none, such as a
        // cleared one, leaves typeEnum null, and null is what the check receives.
        for (CodeRuleEntryTypeEnum type : CodeRuleEntryTypeEnum.values()) {
            if (type.getTypeStr().equals(changeData.getNewValue())) {
                typeEnum = type;
            }
        }
        if (!attributetypeUtil.validateAttributetypes(e, ATTRIBUTETYPE, row, dataModel.getEntryRowCount(RULEENTRY), typeEnum)) {
            // 直接写回旧值，不再触发值变化
            dataModel.getEntryRowEntity(RULEENTRY, row).set(ATTRIBUTETYPE, changeData.getOldValue());
            return;
        }
        // Clearing goes through setValue, so each field fires its own change event; none of the
        // four names is a case in changeByProperty, so those events end in default.
        for (String field : VALUE_FIELDS) {
            dataModel.setValue(field, null, row);
        }
    }

    /**
     * 子页面关闭回调
     */
    @SuppressWarnings("unchecked")
    public void changeByShowForm(ClosedCallBackEvent e) {
        // Refresh is handled before the null check, so it updates the view even when the child
        // returned nothing.
        if ("refresh".equals(e.getActionId())) {
            formPlugin.getView().updateView();
            return;
        }
        Object returnData = e.getReturnData();
        if (returnData == null) {
            return;
        }
        switch (e.getActionId()) {
            case "format":
                dataModel.setValue("format", returnData);
                break;
            case "valueatribute":
                Map<String, Object> attribute = (Map<String, Object>) returnData;
                // The child must put the row under currentRow as an Integer, or the cast fails;
                // the value is written to that row, whichever row is current.
                int row = (Integer) attribute.get("currentRow");
                dataModel.setValue("valueatribute", attribute.get("valueatribute"), row);
                dataModel.setValue("valueatributeshow", attribute.get("valueatributeshow"), row);
                break;
            case "condition":
                Map<String, Object> condition = (Map<String, Object>) returnData;
                dataModel.setValue("filtercondition", condition.get("filtercondition"));
                dataModel.setValue("conditiondesc", condition.get("conditiondesc"));
                break;
            // Each returned key is used as a header field name, so the option form must return
            // keys that exist in the model.
            case "option":
                for (Map.Entry<String, Object> option : ((Map<String, Object>) returnData).entrySet()) {
                    dataModel.setValue(option.getKey(), option.getValue());
                }
                break;
            default:
                break;
        }
    }
}
