/*
 * Runs the code-rule add/edit form. When opened with an id it loads that stored rule and flags the
 * page if the rule's business object or entries are missing. It then sends clicks, toolbar items,
 * property changes and dialog callbacks to five helper objects built in initialize. A page-cache
 * "error_tag" set during afterCreateNewData makes every later handler return at once, so a damaged
 * rule can't be worked on. Editing actions are refused while the stored rule is enabled, and most
 * toolbar actions end by evicting the business object's entity cache and the break, serial and
 * max-serial caches keyed by the rule id.
 */
package kd.bos.coderule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.ext.BeforeSaveCodeRuleDataArgs;
import kd.bos.coderule.ext.ICodeRuleEditPlugin;
import kd.bos.coderule.newedit.PageCacheUtil;
import kd.bos.coderule.newedit.PageChangeEntryPlugin;
import kd.bos.coderule.newedit.PageChangePlugin;
import kd.bos.coderule.newedit.PageDataPlugin;
import kd.bos.coderule.newedit.PageShowEntryPlugin;
import kd.bos.coderule.newedit.PageShowPlugin;
import kd.bos.coderule.service.cache.CodeRuleCacheMrg;
import kd.bos.coderule.util.CodeRuleUtils;
import kd.bos.coderule.util.PermUtil;
import kd.bos.coderule.util.TreeListUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 编码规则新增/编辑插件
 */
public class CodeRuleNewEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, ICodeRuleEditPlugin {


    private static final Log log = LogFactory.getLog(CodeRuleNewEditPlugin.class);
    /**
     * Key of the business-object basedata field, used for the F7 listener, model reads and
     * enabling or disabling the field.
     */
    public static final String BIZOBJECTID = "bizobjectid";
    /**
     * Page-cache key that receives "edit" after a successful disable and "view" after enable, or
     * when a preset rule is forced back to view.
     */
    public static final String CODERULEENABLECACHE = "codeRuleEnableCache";

    /**
     * Resource project name passed with every ResManager lookup in this class.
     */
    private static final String BOS_CODERULE = "bos-coderule";
    /**
     * Form number opened by both the add and the copy toolbar actions.
     */
    private static final String FORMNUM_CODERULE_EDIT = "bos_coderule_edit";

    /**
     * The helpers are null until initialize runs, so every handler assumes initialize came first.
     */
    private PageShowPlugin pageShowPlugin;
    private PageShowEntryPlugin pageShowEntryPlugin;
    private PageChangePlugin pageChangePlugin;
    private PageChangeEntryPlugin pageChangeEntryPlugin;
    private PageDataPlugin pageDataPlugin;

    @Override
    public void initialize() {
        // Every helper gets this plugin and the same model, so they read and write one shared view
        // and data set.
        pageShowPlugin = new PageShowPlugin(this, this.getModel());
        pageShowEntryPlugin = new PageShowEntryPlugin(this, this.getModel());
        pageChangePlugin = new PageChangePlugin(this, this.getModel());
        pageChangeEntryPlugin = new PageChangeEntryPlugin(this, this.getModel());
        pageDataPlugin = new PageDataPlugin(this, this.getModel());
        // Routes toolbar item clicks to itemClick; the keys on the next line route control clicks
        // to click.
        this.addItemClickListeners("toolbarap");
        this.addClickListeners("addcard", "delcard", "format", "valueatributeshow", "btnclosetips");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Cast assumes bizobjectid is a basedata field; registering here lets beforeF7Select
        // narrow the picker list.
        BasedataEdit basedataEdit = this.getView().getControl(BIZOBJECTID);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A non-blank "id" custom param means an existing rule is being edited or copied; without
        // it only pageShowPlugin.init runs on a blank new rule.
        String id = (String) this.getView().getFormShowParameter().getCustomParam("id");
        if (StringUtils.isNotBlank(id)) {
            String isCopyStr = (String) this.getView().getFormShowParameter().getCustomParam("iscopy");
            // Copy mode needs the param to equal "true" exactly, so "TRUE" or "1" leaves isCopy
            // false.
            boolean isCopy = StringUtils.isNotBlank(isCopyStr) && isCopyStr.equals(String.valueOf(true));
            if (isCopy) {
                // 复制
                this.getPageCache().put("isCopy", isCopyStr);
            }
            // A single equality filter on the primary key, so loadSingle yields that one rule or
            // null.
            QFilter[] qfArr = new QFilter[1];
            qfArr[0] = new QFilter("id", "=", id);
            StringBuilder selectFields = new StringBuilder();
            selectFields.append("id, bizobjectid, name, splitsign, appmode, bizobjectid.number");
            // The filter condition and its description are only added to the select list in copy
            // mode.
            if (isCopy) {
                //复制页面时，需要查询过滤条件
                selectFields.append(", filtercondition, conditiondesc");
            }
            selectFields.append(", ispreset");
            selectFields.append(", isserialnumber, islog, isapporg, isappcondition, isupdaterecover, ischeckcode");
            selectFields.append(", isaddview, ismatchcoderule, ismodifiable, isnonbreak, isunique, isfast");
            selectFields.append(", ruleentry.id, ruleentry.attributetype");
            selectFields.append(", ruleentry.fixval, ruleentry.format, ruleentry.attusingmode");
            selectFields.append(", ruleentry.length, ruleentry.initial, ruleentry.step");
            selectFields.append(", ruleentry.valueatribute, ruleentry.addchar, ruleentry.addstyle");
            selectFields.append(", ruleentry.cutstyle, ruleentry.issortitem, ruleentry.issplitsign, ruleentry.splitsignentry, ruleentry.isvisable");
            // When no row matches, loadSingle gives null, no error tag is set and the form
            // initialises as for a new rule.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_coderule", selectFields.toString(), qfArr);

            if (dynamicObject != null) {
                // Once a stored rule exists, its business object can no longer be changed.
                getView().setEnable(false, BIZOBJECTID);
                getModel().setValue("ispreset", dynamicObject.getBoolean("ispreset"));
                Object bizobject = dynamicObject.get("bizobjectid");
                Object ruleentry = dynamicObject.get("ruleentry");
                //业务对象不能为空
                if (bizobject == null || ruleentry == null) {
                    // Stored in the page cache so the flag survives across later requests;
                    // validateErrorTag reads it in every handler.
                    this.getPageCache().put("error_tag", String.valueOf(true));
                    this.getView().showErrorNotification(ResManager.loadKDString("当前编码规则数据已损坏，可能是业务对象或卡片被删除，请返回列表删除此编码规则并重新创建。",
                            "CodeRuleNewEditPlugin_4", BOS_CODERULE));
                }
            }
        }
        // A damaged rule skips pageShowPlugin.init, leaving only the error notification.
        if (this.validateErrorTag()) {
            return;
        }
        this.pageShowPlugin.init();
    }

    /**
     * True only when the cache holds exactly "true"; a missing key gives false.
     */
    private boolean validateErrorTag() {
        if (String.valueOf(true).equals(this.getPageCache().get("error_tag"))) {
            return true;
        }
        return false;
    }

    @Override
    public void afterBindData(EventObject e) {
        if (this.validateErrorTag()) {
            return;
        }
        // Rebuilds the entry cards from the object PageCacheUtil keeps in the page cache, after
        // the model has been bound to the view.
        DynamicObject dynamicObject = PageCacheUtil.getDynamicObjectFromPageCache(this);
        this.pageChangePlugin.rebuildItem(dynamicObject);
    }

    @Override
    public void click(EventObject evt) {
        if (validateErrorTag()) {
            return;
        }
        String key = ((Control) evt.getSource()).getKey();
        // Handled before the enabled check, so the tips panel can be closed even on an enabled
        // rule.
        if ("btnclosetips".equals(key)) {
            this.getView().setVisible(false, "flexpaneltips");
            return;
        }
        // 校验状态，启用下不增删编辑条目
        if (validateEditOperation()) {
            return;
        }
        // Keys are matched ignoring case; any other key does nothing.
        if ("addcard".equalsIgnoreCase(key)) {
            this.pageChangeEntryPlugin.addEntry();
        } else if ("delcard".equalsIgnoreCase(key)) {
            this.pageChangeEntryPlugin.delEntry();
        } else if ("format".equalsIgnoreCase(key)) {
            this.pageShowEntryPlugin.showFormByFormat();
        } else if ("valueatributeshow".equalsIgnoreCase(key)) {
            this.pageShowEntryPlugin.showFormByValueatribute();
        }
    }

    /**
     * Opens a fresh add form preset to this business object's number; assumes bizobjectid is set,
     * which itemClick checks before calling.
     */
    private void openAddWindow() {
        Map<String, Object> params = new HashMap<>();
        DynamicObject bizObjectDyn = (DynamicObject) getModel().getValue(BIZOBJECTID);
        String number = bizObjectDyn.getString("number");
        params.put("objNumber", number);
        TreeListUtil.showForm(this.getView(), FORMNUM_CODERULE_EDIT, params, null, ShowType.MainNewTabPage, OperationStatus.ADDNEW);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (this.validateErrorTag()) {
            return;
        }
        // All child-form results go to pageChangePlugin, including the "refresh" callback
        // registered by the copy action.
        this.pageChangePlugin.changeByShowForm(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (this.validateErrorTag()) {
            return;
        }
        // Field edits are only passed on while the rule is not flagged as damaged.
        this.pageChangePlugin.changeByProperty(e);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (this.validateErrorTag()) {
            return;
        }
        // The request language is only passed on to the custom-condition form.
        final String langName = RequestContext.get().getLang().name();

        //业务对象
        DynamicObject bizobject = (DynamicObject) getModel().getValue(BIZOBJECTID);
        //编码规则主键
        String codeRuleId = (String) getModel().getValue("id");
        // An empty business object stops every toolbar action, even view-only ones such as max
        // serial.
        if (getModel().getValue(BIZOBJECTID) == null) {
            this.getView().showTipNotification(ResManager.loadKDString("“业务对象”不能为空。",
                    "CodeRuleNewEditPlugin_0", BOS_CODERULE));
            return;
        }
        // Template whose %s is filled with the localized name of the denied action.
        final String showNotifyDescription = ResManager.loadKDString("无“编码规则”的“%s”权限，请联系管理员。",
                "CodeRuleNewEditPlugin_5", BOS_CODERULE);
        // The item key is lower-cased before matching, so toolbar keys must match these literals
        // in lower case, spelling included.
        switch (evt.getItemKey().toLowerCase()) {
            case "btn_save":
                // 校验状态，启用下不增删编辑条目
                if (validateEditOperation()) {
                    return;
                }
                // Save runs in order: enabled check, data check, extension veto, max-serial
                // confirmation, then the save itself.
                StringBuilder errMsg = new StringBuilder();
                boolean checkData = this.pageDataPlugin.checkData(errMsg);
                if (!checkData) {
                    this.getView().showErrorNotification(errMsg.toString());
                    return;
                }
                if (fireBeforeSaveCodeRuleData()) {
                    return;
                }
                // Only a rule that already has an id can have max-serial rows.
                if (StringUtils.isNotBlank(codeRuleId)) {
                    DynamicObjectCollection query = QueryServiceHelper.query("bos_coderule_maxserial", "id", new QFilter("coderuleid", "=", codeRuleId).toArray());
                    // With any max-serial rows the save is deferred to confirmCallBack under
                    // "coderule_edit"; this return also skips clearCache.
                    if (query.size() > 0) {
                        this.getView().showConfirm(ResManager.loadKDString("该规则下已有“最大号”数据， 是否确认修改规则？", "CodeRuleNewEditPlugin_1",
                                BOS_CODERULE), MessageBoxOptions.YesNo, new ConfirmCallBackListener("coderule_edit", this));
                        return;
                    }
                }
                // After saving, the buttons that need a stored rule are shown and the business
                // object is locked.
                this.pageDataPlugin.save(codeRuleId, bizobject);
                this.getView().setVisible(Boolean.TRUE, "btn_disable", "btn_enable", "btn_org", "btn_add", "btn_copy");
                this.getView().setEnable(Boolean.FALSE, BIZOBJECTID);
                this.pageShowPlugin.setMoreHide();
                break;
            case "btn_org":
                //带业务组织的编码规则,增加组织,控制到参与组织级别
                this.pageShowPlugin.showFormByOrg(codeRuleId);
                break;
            case "btn_condition":
                //设置定制条件
                this.pageShowPlugin.showFormCondition(codeRuleId, bizobject, langName);
                break;
            case "maxserial":
                //最大号
                this.pageShowPlugin.showFormMaxserial(codeRuleId);
                break;
            case "intermitno":
                //断号
                this.pageShowPlugin.showFormIntermitno(codeRuleId);
                break;
            case "btn_option":
                //可选项
                this.pageShowPlugin.showFormOptional(codeRuleId);
                break;
            case "btn_new_condiiton":
                //新的条件设置
                this.pageShowPlugin.showFormNewCondition(codeRuleId, bizobject);
                break;
            case "btn_disable":
                // A denied permission uses break, not return, so clearCache still runs for this
                // action.
                if (!PermUtil.validateForDisable(RequestContext.get().getCurrUserId())) {
                    this.getView().showErrorNotification(String.format(showNotifyDescription,
                            ResManager.loadKDString("禁用", "CodeRuleNewEditPlugin_6", BOS_CODERULE)));
                    break;
                }
                // The result map carries one key: TRUE with a success message, or FALSE with the
                // reason it failed.
                Map<Boolean, String> disableTipMap = this.pageDataPlugin.disable(codeRuleId);
                if (disableTipMap.containsKey(Boolean.TRUE)) {
                    // Disabled but without update permission: break before setStatus, so the
                    // zero-fill check and the preset handling below are skipped.
                    if (!PermUtil.validateForUpdate(RequestContext.get().getCurrUserId())) {
                        this.getView().showTipNotification(ResManager.loadKDString("禁用成功，无“编码规则”的“修改”权限，不能进行编辑，请联系管理员。",
                                "CodeRuleNewEditPlugin_10", BOS_CODERULE));
                        break;
                    }
                    // A successful disable opens the form for editing and records "edit" in the
                    // page cache.
                    this.getView().setStatus(OperationStatus.EDIT);
                    this.getView().showSuccessNotification(disableTipMap.get(Boolean.TRUE));
                    this.getPageCache().put(CODERULEENABLECACHE, "edit");
                } else {
                    this.getView().showTipNotification(disableTipMap.get(Boolean.FALSE));
                }
                // Reached after both a successful and a failed disable, provided update permission
                // was held.
                this.pageShowEntryPlugin.checkFillWithZero();
                Object preset = getModel().getValue("ispreset");
                // A null or non-Boolean ispreset counts as false.
                boolean isPreset = preset instanceof Boolean ? (Boolean) preset : false;
                // A preset rule is put back into view status even after disabling, showing the
                // preset tip and hiding the enable tip.
                if (isPreset) {
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getPageCache().put(CODERULEENABLECACHE, "view");
                    this.getView().setVisible(true, "flexpaneltips");
                    this.getView().setVisible(true, "flexpresettips");
                    this.getView().setVisible(false, "flexenabletips");
                } else {
                    this.getView().setVisible(false, "flexpaneltips");
                }
                break;
            case "btn_enable":
                // Enable uses its own permission check; a denial shows the localized notice and
                // still clears caches.
                if (!PermUtil.validateForEnable(Long.parseLong(RequestContext.get().getUserId()))) {
                    this.getView().showErrorNotification(String.format(showNotifyDescription,
                            ResManager.loadKDString("启用", "CodeRuleNewEditPlugin_7", BOS_CODERULE)));
                    break;
                }
                Map<Boolean, String> enableTipMap = this.pageDataPlugin.enable(codeRuleId);
                // A successful enable switches to view and shows the tips panel; preset rules also
                // show the preset and enable tips.
                if (enableTipMap.containsKey(Boolean.TRUE)) {
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().showSuccessNotification(enableTipMap.get(Boolean.TRUE));
                    this.getPageCache().put(CODERULEENABLECACHE, "view");
                    this.getView().setVisible(true, "flexpaneltips");
                    Object presetOnEnable = getModel().getValue("ispreset");
                    boolean isPresetOnEnable = presetOnEnable instanceof Boolean ? (Boolean) presetOnEnable : false;
                    if (isPresetOnEnable) {
                        this.getView().setVisible(true, "flexpresettips");
                        this.getView().setVisible(true, "flexenabletips");
                    } else {
                        this.getView().setVisible(false, "flexpresettips");
                    }
                } else {
                    this.getView().showTipNotification(enableTipMap.get(Boolean.FALSE));
                }
                break;
            case "btn_add":
                // A denied add permission returns, so no cache clearing happens for this action.
                if (!PermUtil.validateForSave(Long.parseLong(RequestContext.get().getUserId()))) {
                    this.getView().showErrorNotification(String.format(showNotifyDescription,
                            ResManager.loadKDString("新增", "CodeRuleNewEditPlugin_9", BOS_CODERULE)));
                    return;
                }
                openAddWindow();
                break;
            case "btn_copy":
                if (!PermUtil.validateForSave(RequestContext.get().getCurrUserId())) {
                    String msg = ResManager.loadKDString("不能复制，您没有“编码规则”的“新增”权限。",
                            "CodeRuleNewEditPlugin_11", BOS_CODERULE);
                    getView().showErrorNotification(msg);
                    return;
                }
                // The copy tab receives the source id and iscopy "true", which afterCreateNewData
                // uses to load the rule with its filter condition.
                Map<String, Object> params = new HashMap<>();
                params.put("id", getModel().getValue("id"));
                params.put("iscopy", "true");
                CloseCallBack closeCallBack = new CloseCallBack(this, "refresh");
                TreeListUtil.showForm(this.getView(), FORMNUM_CODERULE_EDIT, params, closeCallBack, ShowType.MainNewTabPage, OperationStatus.EDIT);
                break;
            default:
                break;
        }
        // Runs after every branch that ends with break, including unknown keys, but not after the
        // early returns above.
        this.clearCache(bizobject, codeRuleId);

    }

    /***
     * 业务扩展的保存编码规则数据的前置校验
     * @return
     */
    private boolean fireBeforeSaveCodeRuleData() {
        // Assumes bizobjectid is set; only called from the save branch after itemClick's null
        // check.
        DynamicObject bizObject = (DynamicObject) this.getModel().getValue("bizobjectid");
        String objectNumber = bizObject.getString("number");
        try {
            // Loads the extension plugins registered for the code-rule edit interface under this
            // key.
            PluginProxy<ICodeRuleEditPlugin> pluginProxy = PluginProxy.create(this, ICodeRuleEditPlugin.class,
                    "BOS_SVC_CODERULE_CONFIG");
            List<ICodeRuleEditPlugin> plugins = pluginProxy.getPlugins();
            if (CollectionUtils.isNotEmpty(plugins)) {
                // Only the first plugin whose business-object number equals the current one is
                // consulted; the loop returns right after it.
                for (ICodeRuleEditPlugin plugin : plugins) {
                    String bizObjectNumber = plugin.getBizObjectNumber();
                    if (!StringUtils.equals(bizObjectNumber, objectNumber)) {
                        continue;
                    }
                    BeforeSaveCodeRuleDataArgs args = new BeforeSaveCodeRuleDataArgs();
                    // A null isupdaterecover value is passed on as null.
                    args.setUpdateCover((Boolean) this.getModel().getValue("isupdaterecover"));
                    plugin.beforeSaveCodeRuleData(args);
                    // A veto needs both isCancel and a non-blank message; a cancel without a
                    // message lets the save go on.
                    if (args.isCancel() && StringUtils.isNotBlank(args.getErrorMsg())) {
                        this.getView().showErrorNotification(args.getErrorMsg());
                    }
                    return args.isCancel() && StringUtils.isNotBlank(args.getErrorMsg());
                }
            }
            return false;
        } catch (Exception e) {
            log.error("编码规则执行业务扩展插件报错", e);
            return false;
        }
    }

    /**
     * Reads the enable flag from the stored rule on each call rather than from the model, so it
     * reflects the saved state; a new rule with no id or no row returns false.
     */
    private boolean validateEditOperation() {
        Object codeRuleIdObj = this.getModel().getValue("id");
        if (codeRuleIdObj != null) {
            DynamicObjectCollection query = QueryServiceHelper.query("bos_coderule", "enable", new QFilter("id", "=", (String) codeRuleIdObj).toArray());
            if (CollectionUtils.isNotEmpty(query)) {
                DynamicObject dynamicObject = query.get(0);
                boolean enable = dynamicObject.getBoolean("enable");
                if (enable) {
                    this.getView().showTipNotification(ResManager.loadKDString("启用中的编码规则，不能进行编辑相关操作，请禁用后再操作。",
                            "CodeRuleNewEditPlugin_2", BOS_CODERULE));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the cached entity keyed by the business object's primary key, then clears the three
     * number caches whose keys are prefixed by the rule id.
     */
    private void clearCache(DynamicObject bizobject, String codeRuleId) {
        //清除编码规则相关缓存
        DynamicObjectType type = CodeRuleUtils.getDynamicObjectType();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        // The cast assumes the business object's primary key is a String.
        String entityId = (String) bizobject.getPkValue();
        cacheManager.removeByPrimaryKey(new Object[]{entityId});
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4BreakNumber(), codeRuleId);
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4SerialNumber(), codeRuleId);
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4MaxSerialNumber(), codeRuleId);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        if (this.validateErrorTag()) {
            return;
        }
        // An enabled rule could not be edited, so the form closes without asking.
        if (this.validateEditOperation()) {
            // 如果是启用状态，直接关闭
            return;
        }
        // The "close" key, set once the user confirms, lets the second close attempt through;
        // unchanged data never prompts.
        if ((this.getPageCache().get("close") == null) && this.getModel().getDataChanged()) {
            e.setCancel(true);
            this.getView().showConfirm(ResManager.loadKDString("数据已经改变，是否继续退出？", "CodeRuleNewEditPlugin_3",
                    BOS_CODERULE), MessageBoxOptions.YesNo, new ConfirmCallBackListener("continue_close", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
        super.confirmCallBack(messageboxclosedevent);
        String callBackId = messageboxclosedevent.getCallBackId();
        if ("continue_close".equals(callBackId) && (messageboxclosedevent.getResult() == MessageBoxResult.Yes)) {
            // Only the key's presence matters to beforeClosed, so an empty value is enough.
            this.getPageCache().put("close", "");
            this.getView().close();
        } else if ("coderule_edit".equals(callBackId) && (messageboxclosedevent.getResult() == MessageBoxResult.Yes)) {
            // The confirmed save reads the id and business object fresh from the model; unlike the
            // direct save, it does not change the buttons or clear caches.
            this.pageDataPlugin.save((String) this.getModel().getValue("id"), (DynamicObject) getModel().getValue(BIZOBJECTID));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The picker lists only base or bill form models that are not templates and whose
        // codenumber is "1".
        QFilter modelType = new QFilter("modeltype", "in", new String[]{"BaseFormModel", "BillFormModel"});
        QFilter isTemplate = new QFilter("istemplate", "=", false);
        QFilter supportCodeRule = new QFilter("codenumber", "=", "1");

        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(modelType);
        qFilters.add(isTemplate);
        qFilters.add(supportCodeRule);
        listShowParameter.getListFilterParameter().setQFilters(qFilters);
        // 业务对象赋权过滤
        listShowParameter.getCustomParams().put("isAdminCtrl", true);

    }

    @Override
    public String getBizObjectNumber() {
        return null;
    }
}
