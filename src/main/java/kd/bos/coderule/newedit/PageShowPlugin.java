/*
 * Shows the code-rule edit form: init fills the segment-type combo and loads a stored rule (or a
 * copy of one) into the model, or presets a new rule's business object; the buttons and toolbar
 * items that need a stored rule stay hidden until it has an id. The show methods open the related
 * forms of a stored rule, passing its id; their results come back through PageChangePlugin.
 * Before the new condition form opens, the extension plug-ins of the rule's business object may
 * narrow its fields and their compare types.
 */
package kd.bos.coderule.newedit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.ext.BeforeInitFilterConditionArgs;
import kd.bos.coderule.ext.ICodeRuleEditPlugin;
import kd.bos.coderule.util.TreeListUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 编码规则页面显示
 */
public class PageShowPlugin {

    /**
     * 需要已保存规则的工具栏按钮
     */
    private static final String[] STORED_RULE_ITEMS = {"btn_org", "btn_condition", "btn_new_condiiton", "btn_option", "maxserial", "intermitno"};

    /**
     * 可选项
     */
    private static final String[] OPTION_FLAGS = {"isserialnumber", "islog", "isapporg", "isappcondition", "isupdaterecover", "ischeckcode",
            "isaddview", "ismatchcoderule", "ismodifiable", "isnonbreak", "isunique", "isfast"};

    /**
     * 表单插件
     */
    private AbstractFormPlugin formPlugin;

    /**
     * 数据模型
     */
    private IDataModel dataModel;

    /**
     * The plug-in and the model are kept as given, and every method reads the view from formPlugin
     * when it is called.
     */
    public PageShowPlugin(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
    }

    /**
     * 初始化
     */
    public void init() {
        new AttributetypeUtil(formPlugin, dataModel).init();
        IFormView view = formPlugin.getView();
        // A blank or missing id means a new rule. A null result from loadSingle takes the same
        // branch as a blank id.
        String id = (String) view.getFormShowParameter().getCustomParam("id");
        DynamicObject codeRule = StringUtils.isBlank(id) ? null : BusinessDataServiceHelper.loadSingle(id, "bos_coderule");
        if (codeRule == null) {
            // 新增：按传入的业务对象预置
            String objNumber = (String) view.getFormShowParameter().getCustomParam("objNumber");
            // Without objNumber the business object stays empty, and showFormByValueatribute then
            // refuses with its tip.
            if (StringUtils.isNotBlank(objNumber)) {
                dataModel.setValue("bizobjectid", BusinessDataServiceHelper.loadSingle("bos_objecttype", "id",
                        new QFilter("number", "=", objNumber).toArray()));
            }
            // These buttons act on a stored rule, so a new rule hides them.
            view.setVisible(false, "btn_disable", "btn_enable", "btn_org", "btn_add", "btn_copy");
        } else {
            DynamicObject dataEntity = dataModel.getDataEntity();
            // The stored values are copied into the model's own entity instead of replacing that
            // entity.
            PageDataPlugin.copyRule(codeRule, dataEntity);
            // Only the page-cache string "true" marks a copy; any other value, or none, means
            // editing the stored rule.
            if (String.valueOf(true).equals(formPlugin.getPageCache().get("isCopy"))) {
                // 复制：新规则，非预置、未启用
                dataEntity.set("ispreset", false);
                dataEntity.set("enable", false);
            } else {
                // Only an edit keeps the stored id, so for a copy setMoreHide below hides the
                // stored-rule items.
                dataEntity.set("id", codeRule.getPkValue());
            }
            // The page cache gets the loaded rule object, not the model entity on which the copy
            // flags were set.
            PageCacheUtil.putDynamicObjectToPageCache(formPlugin, codeRule);
        }
        // Example: a copy has enable set to false above, so it always opens editable with no tips.
        // An enabled stored rule opens in VIEW with the enable tips, and the preset tip shows only
        // when ispreset is also set.
        boolean enable = dataModel.getDataEntity().getBoolean("enable");
        view.setVisible(enable, "flexpaneltips");
        if (enable) {
            view.setStatus(OperationStatus.VIEW);
            view.setVisible(true, "flexenabletips");
            view.setVisible(dataModel.getDataEntity().getBoolean("ispreset"), "flexpresettips");
        }
        // This must run after the id is set, or a stored rule would still hide its buttons.
        setMoreHide();
    }

    /**
     * 未保存的规则隐藏需要规则主键的按钮
     */
    public void setMoreHide() {
        // One call covers every stored-rule item: they are visible exactly when the model's id is
        // non-blank. A copy, whose id is never set, therefore hides maxserial and intermitno.
        formPlugin.getView().setVisible(StringUtils.isNotBlank((String) dataModel.getValue("id")), STORED_RULE_ITEMS);
    }

    /**
     * 参与组织
     */
    public void showFormByOrg(String codeRuleId) {
        // The org form gets only the id and has no close callback, so nothing comes back to this
        // form.
        showForm("bos_coderule_org", codeRuleId, new HashMap<>(), null);
    }

    /**
     * 定制条件
     */
    public void showFormCondition(String codeRuleId, DynamicObject bizobject, String langName) {
        // bizobject is dereferenced without a check, so the caller must pass the rule's business
        // object.
        Map<String, Object> params = new HashMap<>();
        params.put("bizObjectNumber", bizobject.getString("number"));
        params.put("langName", langName);
        // The callback id "condition" is shared with the new condition form, so both forms'
        // results reach the same close handler.
        showForm("bos_coderule_condition", codeRuleId, params, "condition");
    }

    /**
     * 新的条件设置：业务对象的扩展插件可先收窄可用条件
     */
    public void showFormNewCondition(String codeRuleId, DynamicObject bizobject) {
        String bizObjectNumber = bizobject.getString("number");
        List<String> fieldKeys = new ArrayList<>();
        List<Map<String, Object>> filterColumns = new ArrayList<>();
        // Properties with no display name are left out of both lists, so the two lists hold one
        // entry per named property, in the same order.
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(bizObjectNumber).getProperties()) {
            if (property.getDisplayName() == null) {
                continue;
            }
            fieldKeys.add(property.getName());
            Map<String, Object> filterColumn = new HashMap<>();
            filterColumn.put("fieldName", property.getName());
            // Each column pairs a field name with the compare types FilterMetadata gives for that
            // property.
            filterColumn.put("compareTypes", FilterMetadata.getCompareTypes(property));
            filterColumns.add(filterColumn);
        }
        BeforeInitFilterConditionArgs args = new BeforeInitFilterConditionArgs();
        args.setFieldKeys(fieldKeys);
        args.setFilterColumns(filterColumns);
        // All plug-ins registered under BOS_SVC_CODERULE_CONFIG are loaded, but only those whose
        // business object number equals this rule's see the args. Each one may change the lists in
        // turn, in the order returned.
        for (ICodeRuleEditPlugin plugin : PluginProxy.create(formPlugin, ICodeRuleEditPlugin.class, "BOS_SVC_CODERULE_CONFIG").getPlugins()) {
            if (StringUtils.equals(plugin.getBizObjectNumber(), bizObjectNumber)) {
                plugin.beforeInitFilterCondition(args);
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bizObjectNumber", bizObjectNumber);
        // The lists are read back from args after the plug-ins ran, so lists a plug-in replaced
        // win over the ones built above.
        params.put("fieldKeys", args.getFieldKeys());
        params.put("filterColumns", args.getFilterColumns());
        showForm("bos_coderule_newcondition", codeRuleId, params, "condition");
    }

    /**
     * 可选项
     */
    public void showFormOptional(String codeRuleId) {
        Map<String, Object> params = new HashMap<>();
        // Each option flag's current model value is passed under its own name, so the option form
        // opens on the rule's present settings.
        for (String flag : OPTION_FLAGS) {
            params.put(flag, dataModel.getValue(flag));
        }
        showForm("bos_coderule_option", codeRuleId, params, "option");
    }

    /**
     * 最大号
     */
    public void showFormMaxserial(String codeRuleId) {
        showListForm("bos_coderule_maxserial", codeRuleId);
    }

    /**
     * 断号
     */
    public void showFormIntermitno(String codeRuleId) {
        showListForm("bos_coderule_intermitno", codeRuleId);
    }

    /**
     * params must be mutable. id is written into it, overwriting any id the caller put there, and
     * a null callBackId opens the form without a close callback.
     */
    private void showForm(String formId, String codeRuleId, Map<String, Object> params, String callBackId) {
        if (!validateCodeRuleId(codeRuleId)) {
            return;
        }
        params.put("id", codeRuleId);
        CloseCallBack closeCallBack = callBackId == null ? null : new CloseCallBack(formPlugin, callBackId);
        TreeListUtil.showForm(formPlugin.getView(), formId, params, closeCallBack, ShowType.Modal, OperationStatus.EDIT);
    }

    /**
     * List forms open in a new main tab and show only rows whose coderuleid equals this rule's id;
     * no callback is set.
     */
    private void showListForm(String formId, String codeRuleId) {
        if (!validateCodeRuleId(codeRuleId)) {
            return;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setShowType(ShowType.MainNewTabPage);
        parameter.getListFilterParameter().getQFilters().add(new QFilter("coderuleid", "=", codeRuleId));
        formPlugin.getView().showForm(parameter);
    }

    /**
     * A blank id means the rule has not been saved: the tip asks for a save and the caller opens
     * nothing.
     */
    private boolean validateCodeRuleId(String codeRuleId) {
        if (StringUtils.isBlank(codeRuleId)) {
            formPlugin.getView().showTipNotification(ResManager.loadKDString("请先保存编码规则。", "PageShowPlugin_0", "bos-coderule"));
            return false;
        }
        return true;
    }
}
