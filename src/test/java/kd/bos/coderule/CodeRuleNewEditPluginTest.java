/*
 * Tests of the code-rule edit form, driven on the stand-in as a user would: opening new, stored
 * and copied rules, editing segments, the format and field pickers, save, enable and disable, add
 * and copy, the related forms, closing and the business-object picker.
 */
package kd.bos.coderule;

import static kd.bos.coderule.TestData.item;
import static kd.bos.coderule.TestData.last;
import static kd.bos.coderule.TestData.map;
import static kd.bos.coderule.TestData.open;
import static kd.bos.coderule.TestData.ruleForm;
import static kd.bos.coderule.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Each test builds its own forms through TestData, so rules saved by one test do not affect
 * another. RequestContext is the exception: the permission test changes the user and restores it
 * in a finally block.
 */
class CodeRuleNewEditPluginTest {

    /**
     * Runs once before the tests. voucher() saves the business object types, the sample voucher
     * and user 1's new, modify, enable and disable grants. It is synchronized and saves only on
     * its first call, so this class and the other test classes can all call it.
     */
    @BeforeAll
    static void makeData() throws Exception {
        TestData.voucher();
    }

    /**
     * Clicks a plain control by key, such as a segment card button or an entry cell. TestData.item
     * goes through the toolbar instead.
     */
    private static void click(FormView view, String key) {
        view.getControl(key).click();
    }

    /**
     * Notifications pile up over the life of a form, so the newest one shows the reaction to the
     * most recent action. The list must not be empty, or get(-1) throws.
     */
    private static String lastNotice(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    /**
     * Returns the attribute types offered by the segment-type combo, in display order. "128" is
     * only offered once the check-code option is on, as the tests below show.
     */
    private static List<String> comboValues(FormView view) {
        return view.<ComboEdit>getControl("attributetype").getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    /**
     * Each call saves a new stored rule of three segments: the constant PZ, the booked date as
     * yyyyMM, and a serial of length 4.
     */
    private static FormView savedRule() {
        FormView view = ruleForm("gl_voucher");
        item(view, "btn_save");
        return view;
    }

    /**
     * Puts "id" and the saved rule's id in front of the extra pairs. For example,
     * openStored(saved, "iscopy", "true") passes {"id", id, "iscopy", "true"}. TestData.map reads
     * the array two at a time, so the extras must come in key/value pairs.
     */
    private static FormView openStored(FormView saved, Object... customParams) {
        Object[] params = new Object[customParams.length + 2];
        params[0] = "id";
        params[1] = saved.getModel().getValue("id");
        System.arraycopy(customParams, 0, params, 2, customParams.length);
        return open("bos_coderule_edit", params);
    }

    @Test
    void opensANewRuleAndShowsStoredRuleButtonsOnceSaved() {
        FormView view = open("bos_coderule_edit", "objNumber", "gl_voucher");
        assertEquals("gl_voucher", ((DynamicObject) view.getModel().getValue("bizobjectid")).getString("number"));
        // The check-code type "128" is missing here because check code is still off on a new rule.
        assertEquals(List.of("10", "1", "9", "2", "8", "16"), comboValues(view));
        // Enable, copy, condition and max-serial only make sense for a stored rule, so a new rule
        // hides them.
        assertFalse(view.isVisible("btn_enable") || view.isVisible("btn_copy") || view.isVisible("btn_condition") || view.isVisible("maxserial"));
        // Presetting the business object from objNumber must not count as an edit; otherwise
        // closing would ask to save.
        assertFalse(view.getModel().getDataChanged());
        FormView saved = savedRule();
        assertTrue(saved.isVisible("btn_enable") && saved.isVisible("btn_copy") && saved.isVisible("btn_condition") && saved.isVisible("maxserial"));
        // Once stored, the business object is locked, because the segments' fields belong to it.
        assertFalse(saved.isEnabled("bizobjectid"));
    }

    @Test
    void opensAStoredRuleItsCopyAndAnEnabledRule() {
        FormView saved = savedRule();
        // The filter condition and check code are saved again so that the reopened form and the
        // copy can be checked for them.
        saved.getModel().setValue("filtercondition", "{\"billstatus\":\"C\"}");
        saved.getModel().setValue("ischeckcode", true);
        item(saved, "btn_save");
        FormView stored = openStored(saved);
        IDataModel model = stored.getModel();
        assertEquals(saved.getModel().getValue("id"), model.getValue("id"));
        assertEquals(3, model.getEntryRowCount("ruleentry"));
        // Row 1 is the booked-date segment from ruleForm; the form shows the field's label, not
        // the key "bookeddate".
        assertEquals("记账日期", model.getValue("valueatributeshow", 1));
        // The stored check-code flag is on, so loading adds "128" to the combo.
        assertTrue(comboValues(stored).contains("128"));
        assertFalse(model.getDataChanged() || stored.isEnabled("bizobjectid"));

        // The source rule is enabled first, which shows that a copy starts disabled whatever the
        // source's state.
        item(saved, "btn_enable");
        FormView copy = openStored(saved, "iscopy", "true");
        // The copy has no id, so saving it creates a new record, while the filter condition and
        // the segments carry over.
        assertNull(copy.getModel().getValue("id"));
        assertFalse((Boolean) copy.getModel().getValue("enable"));
        assertEquals("{\"billstatus\":\"C\"}", copy.getModel().getValue("filtercondition"));
        assertEquals(3, copy.getModel().getEntryRowCount("ruleentry"));
        FormView enabled = openStored(saved);
        // An enabled rule opens read-only and shows both tip panels.
        assertEquals(OperationStatus.VIEW, enabled.getStatus());
        assertTrue(enabled.isVisible("flexpaneltips") && enabled.isVisible("flexenabletips"));
    }

    @Test
    void ruleWithoutItsBusinessObjectIsDamaged() {
        // The rule points at "bd_gone", which voucher() never saves, so its business object cannot
        // be found.
        DynamicObject rule = save("bos_coderule", "name", "坏规则", "bizobjectid", "bd_gone");
        FormView view = open("bos_coderule_edit", "id", rule.getPkValue());
        assertEquals("error: 当前编码规则数据已损坏，可能是业务对象或卡片被删除，请返回列表删除此编码规则并重新创建。", lastNotice(view));
        click(view, "addcard");
        // On a damaged rule, adding a segment does nothing.
        assertEquals(0, view.getModel().getEntryRowCount("ruleentry"));
    }

    @Test
    void editsSegmentsByTheTypeRules() {
        FormView view = open("bos_coderule_edit", "objNumber", "gl_voucher");
        IDataModel model = view.getModel();
        // With no segment selected, delete only raises a tip.
        click(view, "delcard");
        assertEquals("tip: 请选择要删除的编码段。", lastNotice(view));
        click(view, "addcard");
        model.setValue("fixval", "PZ");
        click(view, "addcard");
        // Selecting row 0 before adding shows that a new card goes right after the current row. It
        // lands at index 1 and becomes current, which pushes the former second card to row 2.
        model.setEntryCurrentRowIndex("ruleentry", 0);
        click(view, "addcard");
        assertEquals(1, model.getEntryCurrentRowIndex("ruleentry"));
        // A new card starts as type "1", the constant type whose text goes in fixval.
        assertEquals("1", model.getValue("attributetype", 1));

        model.setValue("attributetype", "16", 0);
        // Switching a constant row to the serial type "16" clears its fixed text.
        assertNull(model.getValue("fixval", 0));
        // Row 0 is already a serial, so making row 2 a serial too is refused: the type falls back
        // to "1" and a tip explains why.
        model.setValue("attributetype", "16", 2);
        assertEquals("1", model.getValue("attributetype", 2));
        assertEquals("tip: 已存在“流水号”类型的编码段。", lastNotice(view));
        // Type "10" is refused on this row too; the value falls back to "1".
        model.setValue("attributetype", "10", 1);
        assertEquals("1", model.getValue("attributetype", 1));
        // Row 1 is not the last row, so the check-code type is refused even though the combo does
        // not offer it yet.
        model.setValue("attributetype", "128", 1);
        assertEquals("error: “校验码”只能被设置为最后一段。", lastNotice(view));

        model.setValue("ischeckcode", true);
        assertEquals(List.of("10", "1", "9", "2", "8", "16", "128"), comboValues(view));
        model.setValue("valueatribute", "billno", 2);
        // The stored field "billno" belonged to gl_voucher; after switching the business object,
        // the row's field is cleared.
        model.setValue("bizobjectid", "bos_org");
        assertNull(model.getValue("valueatribute", 2));
        model.setEntryCurrentRowIndex("ruleentry", 2);
        click(view, "delcard");
        assertEquals(2, model.getEntryRowCount("ruleentry"));

        FormView saved = savedRule();
        item(saved, "btn_enable");
        // Segments of an enabled rule cannot be edited; the card count stays at 3.
        click(saved, "addcard");
        assertEquals("tip: 启用中的编码规则，不能进行编辑相关操作，请禁用后再操作。", lastNotice(saved));
        assertEquals(3, saved.getModel().getEntryRowCount("ruleentry"));
    }

    @Test
    void formatAndFieldClicksOpenThePickersOfTheRow() {
        // Opening without objNumber leaves the business object empty.
        FormView view = open("bos_coderule_edit");
        IDataModel model = view.getModel();
        click(view, "addcard");
        click(view, "valueatributeshow");
        assertEquals("tip: 请先选择“业务对象”。", lastNotice(view));
        model.setValue("bizobjectid", "gl_voucher");
        // Row 0 is still a constant, so neither the format click nor the field click opens a
        // picker.
        click(view, "format");
        click(view, "valueatributeshow");
        assertEquals(0, view.getShownForms().size());

        model.setValue("attributetype", "2");
        click(view, "format");
        // The picker's returned value is written into the row's format when the picker closes.
        last(view).returnDataToParent("yyyyMMdd");
        last(view).close();
        assertEquals("yyyyMMdd", model.getValue("format", 0));
        model.setValue("attributetype", "8");
        click(view, "valueatributeshow");
        // The field picker gets the business object number, the type as the integer 8 rather than
        // the string, and the row it fills.
        assertEquals(map("dynamicObjectType", "gl_voucher", "attributetype", 8, "currentRow", 0), last(view).getFormShowParameter().getCustomParams());
        // The returned map names the target row with currentRow; both the field key and its label
        // are written into that row.
        last(view).returnDataToParent(map("valueatribute", "org.number", "valueatributeshow", "核算组织.编码", "currentRow", 0));
        last(view).close();
        assertEquals("org.number", model.getValue("valueatribute", 0));
        assertEquals("核算组织.编码", model.getValue("valueatributeshow", 0));
    }

    @Test
    void saveChecksTheRuleAndAsksWhenMaxSerialsExist() {
        FormView view = open("bos_coderule_edit", "objNumber", "gl_voucher");
        item(view, "btn_save");
        // Both problems, no name and no segments, come back together in one message, one per line.
        assertEquals("error: “名称”不能为空。\n请至少添加一个编码段。", lastNotice(view));
        // Each added card becomes the current row, so setValue without a row index types into the
        // newest card.
        for (String type : new String[]{"1", "2", "8", "9", "16"}) {
            click(view, "addcard");
            view.getModel().setValue("attributetype", type);
        }
        view.getModel().setValue("name", "x");
        item(view, "btn_save");
        // The message has one line per problem, with segments numbered from 1. The type "2" row
        // reports both a missing field and a missing date format; type "8" needs only a field, and
        // type "9" only a format.
        assertEquals("error: 第1个编码段“常量”的值不能为空。\n第2个编码段未选择字段。\n第2个编码段未设置日期格式。\n第3个编码段未选择字段。"
                + "\n第4个编码段未设置日期格式。\n第5个编码段“流水号”的长度必须大于0。", lastNotice(view));
        // A rule that fails validation is not stored.
        assertNull(view.getModel().getValue("id"));

        FormView saved = savedRule();
        assertEquals("success: 保存成功。", lastNotice(saved));
        assertFalse(saved.getModel().getDataChanged());
        Object id = saved.getModel().getValue("id");
        // The record is reloaded from storage, not read from the form, to prove it was written.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(id, "bos_coderule");
        assertEquals("凭证编码", stored.getString("name"));
        assertEquals("bookeddate", stored.getDynamicObjectCollection("ruleentry").get(1).getString("valueatribute"));

        // A max-serial record for this rule makes the next save of the rule ask for confirmation
        // first.
        save("bos_coderule_maxserial", "coderuleid", id, "sortitemvalue", "202612", "maxserial", 42L);
        saved.getModel().setValue("name", "凭证编码2");
        item(saved, "btn_save");
        assertEquals("该规则下已有“最大号”数据， 是否确认修改规则？", saved.getConfirms().get(0));
        // Until the confirm is answered, the stored name is unchanged.
        assertEquals("凭证编码", BusinessDataServiceHelper.loadSingle(id, "bos_coderule").getString("name"));
        saved.answerConfirm(MessageBoxResult.Yes);
        assertEquals("凭证编码2", BusinessDataServiceHelper.loadSingle(id, "bos_coderule").getString("name"));
    }

    @Test
    void enablesAndDisablesWithPermission() {
        FormView view = savedRule();
        item(view, "btn_enable");
        assertEquals("success: 启用成功。", lastNotice(view));
        // Enabling switches the form to view status, and disabling back to edit status.
        assertEquals(OperationStatus.VIEW, view.getStatus());
        item(view, "btn_enable");
        assertEquals("tip: 编码规则已是启用状态。", lastNotice(view));
        item(view, "btn_disable");
        assertEquals("success: 禁用成功。", lastNotice(view));
        assertEquals(OperationStatus.EDIT, view.getStatus());
        // Row 2 is the serial. Its pad character can be edited only after fill-with-zero is turned
        // on, as the two checks around this change show.
        assertFalse(view.isEnabled("addchar", 2));
        view.getModel().setValue("isfillwithzero", true);
        item(view, "btn_disable");
        assertEquals("tip: 编码规则已是禁用状态。", lastNotice(view));
        assertTrue(view.isEnabled("addchar", 2));
        assertFalse(BusinessDataServiceHelper.loadSingle(view.getModel().getValue("id"), "bos_coderule").getBoolean("enable"));

        // User 2 has none of the grants made in voucher(). The finally block restores user 1,
        // because later tests rely on those grants.
        RequestContext.get().setUserId(2L);
        try {
            item(view, "btn_enable");
            assertEquals("error: 无“编码规则”的“启用”权限，请联系管理员。", lastNotice(view));
            item(view, "btn_copy");
            assertEquals("error: 不能复制，您没有“编码规则”的“新增”权限。", lastNotice(view));
        } finally {
            RequestContext.get().setUserId(1L);
        }
    }

    @Test
    void addAndCopyOpenNewTabsAndTheClosedCopyRefreshes() {
        FormView view = savedRule();
        item(view, "btn_add");
        // Add opens a new rule on a new main tab for the same business object.
        assertEquals(ShowType.MainNewTabPage, last(view).getFormShowParameter().getShowType());
        assertEquals("gl_voucher", ((DynamicObject) last(view).getModel().getValue("bizobjectid")).getString("number"));
        item(view, "btn_copy");
        FormView copy = last(view);
        // The copy is opened with the source id and iscopy, the same parameters that openStored
        // passes in the copy test above.
        assertEquals(map("id", view.getModel().getValue("id"), "iscopy", "true"), copy.getFormShowParameter().getCustomParams());
        assertEquals("凭证编码", copy.getModel().getValue("name"));
        copy.close();
        // Closing the copy refreshes the parent form exactly once.
        assertEquals(1, view.getViewUpdates());
    }

    @Test
    void relatedFormsNeedAStoredRuleAndReturnIntoIt() {
        FormView unsaved = open("bos_coderule_edit", "objNumber", "gl_voucher");
        // Related forms need a rule id, so an unsaved rule only gets a tip and no form opens.
        item(unsaved, "btn_org");
        assertEquals("tip: 请先保存编码规则。", lastNotice(unsaved));
        assertTrue(unsaved.getShownForms().isEmpty());

        FormView view = savedRule();
        Object id = view.getModel().getValue("id");
        item(view, "btn_org");
        assertEquals(map("id", id), last(view).getFormShowParameter().getCustomParams());
        item(view, "btn_condition");
        // The condition form gets the rule id, the business object number and the language name
        // "zh_CN".
        assertEquals(map("id", id, "bizObjectNumber", "gl_voucher", "langName", "zh_CN"), last(view).getFormShowParameter().getCustomParams());
        last(view).returnDataToParent(map("filtercondition", "{}", "conditiondesc", "全部"));
        last(view).close();
        // The description returned by the condition form is written back when that form closes.
        assertEquals("全部", view.getModel().getValue("conditiondesc"));
        item(view, "btn_new_condiiton");
        assertEquals("bos_coderule_newcondition", last(view).getFormShowParameter().getFormId());
        item(view, "btn_option");
        // The option form gets the current check-code flag as a Boolean, which is false here.
        assertEquals(false, last(view).getFormShowParameter().getCustomParam("ischeckcode"));
        last(view).returnDataToParent(map("ischeckcode", true, "isunique", true));
        last(view).close();
        assertTrue((Boolean) view.getModel().getValue("isunique"));
        // When check code comes back on from the option form, "128" is added to the combo, as if
        // the field had been set directly.
        assertTrue(comboValues(view).contains("128"));
        item(view, "maxserial");
        ListShowParameter maxserial = (ListShowParameter) last(view).getFormShowParameter();
        assertEquals("bos_coderule_maxserial", maxserial.getFormId());
        // The max-serial list is filtered by coderuleid. The filter accepts a record of this rule
        // and rejects one of another rule.
        assertTrue(maxserial.getListFilterParameter().getQFilters().get(0).test(save("bos_coderule_maxserial", "coderuleid", id)));
        assertFalse(maxserial.getListFilterParameter().getQFilters().get(0).test(save("bos_coderule_maxserial", "coderuleid", "other")));
        item(view, "intermitno");
        assertEquals("bos_coderule_intermitno", last(view).getFormShowParameter().getFormId());
    }

    @Test
    void closingAsksOnlyForUnsavedChangesAndPickerListsCodeRuleObjects() {
        FormView view = open("bos_coderule_edit", "objNumber", "gl_voucher");
        // Closing an unchanged form closes it without asking.
        view.close();
        assertTrue(view.isClosed());
        view = open("bos_coderule_edit", "objNumber", "gl_voucher");
        view.getModel().setValue("name", "x");
        view.close();
        assertFalse(view.isClosed());
        // Answering No keeps the form open and ends that close request, so a second close is
        // needed before Yes can be given.
        view.answerConfirm(MessageBoxResult.No);
        assertFalse(view.isClosed());
        view.close();
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.isClosed());

        // Of the four object types saved by voucher(), bos_user has codenumber "0" and bd_tpl has
        // istemplate true. Neither is listed.
        List<String> listed = view.<BasedataEdit>getControl("bizobjectid").openF7().stream()
                .map(row -> row.getString("number")).sorted().collect(Collectors.toList());
        assertEquals(List.of("bos_org", "gl_voucher"), listed);
    }
}
