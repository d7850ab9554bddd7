/*
 * Plays the platform and a user of the code-rule module: it makes sample business data, calls the
 * ID generator and the number helpers, drives the code-rule edit form and its field-picker tree as
 * a user would, and prints what comes back.
 */
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.util.CodeRuleSerialNumUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.generator.Compensator;
import kd.bos.generator.common.Result;
import kd.bos.generator.openapi.IDGenApi;
import kd.bos.generator.segment.CompensatorCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.svc.coderule.CodeRuleModule;
import kd.sdk.annotation.SdkModule;

public class CodeRuleExample {

    /**
     * Each section builds on records and forms from the ones before it: the stored-rule form is
     * opened by the id the first edit form saved, and the related forms are opened from that
     * stored form, so the sections cannot be freely reordered.
     */
    public static void main(String[] args) throws Exception {
        // 平台：业务对象与业务数据
        save("bos_objecttype", "id", "gl_voucher", "number", "gl_voucher", "name", "凭证", "modeltype", "BillFormModel", "istemplate", false, "codenumber", "1");
        // Both bos_objecttype records are saved before any form opens, so a gl_voucher type record
        // exists when the edit form is opened with objNumber gl_voucher.
        save("bos_objecttype", "id", "bos_user", "number", "bos_user", "name", "人员", "modeltype", "BaseFormModel", "istemplate", false, "codenumber", "0");
        DynamicObject material = save("bd_material", "number", "M001", "name", "螺丝");
        // The self-reference is set after the first save and written by a second save, so the
        // record already exists when it points to itself.
        material.set("masterid", material);
        SaveServiceHelper.save(new DynamicObject[]{material});
        // Java evaluates the nested save calls first, so the org and user records are saved before
        // the voucher that refers to them; material is the record saved above.
        DynamicObject voucher = save("gl_voucher", "billno", "PZ-0001", "billstatus", "A",
                "bookeddate", new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-16"),
                "org", save("bos_org", "number", "1001", "name", "华南公司"),
                "creator", save("bos_user", "number", "U01", "name", "张三"), "material", material);

        System.out.println("== SDK module");
        // Reads the SdkModule annotation from the CodeRuleModule class at run time, then prints
        // its name and included packages.
        SdkModule module = CodeRuleModule.class.getAnnotation(SdkModule.class);
        System.out.println(module.name() + " " + Arrays.toString(module.includePackages()));

        System.out.println("== Compensator (gaps 5..6 and 9..9, then the flag off)");
        // The cache entry for key demo is put before any range is saved, and each Compensator
        // below is created fresh, so nothing is carried between calls by an instance.
        new CompensatorCache().put("demo", "true");
        // The range 9..9 is saved before 5..6, so the order of saving differs from numeric order.
        save("bos_signer_compensator", "key", "demo", "startseq", 9L, "endseq", 9L);
        save("bos_signer_compensator", "key", "demo", "startseq", 5L, "endseq", 6L);
        // The two ranges hold three numbers, 5, 6 and 9, while the loop asks four times; each
        // result prints either its data or its error type.
        for (int i = 0; i < 4; i++) {
            Result result = new Compensator().get("demo");
            System.out.println(result.isSuccess() ? "number " + result.getData() : "none: " + result.getErrorType());
        }

        System.out.println("== ID generator search");
        // Segment, config and two record rows are all saved under key demo, so each search kind
        // below has a row for that key.
        save("bos_signer_segment", "key", "demo", "curseq", 120L, "maxseq", 200L, "segmentlength", 100L, "version", 2L);
        save("bos_signer_config", "key", "demo", "initnumber", 1L, "step", 1L, "segmentlength", 100L);
        save("bos_signer_record", "key", "demo", "version", 1L, "consumeseq", 11L);
        save("bos_signer_record", "key", "demo", "version", 2L, "consumeseq", 101L);
        // The same key is searched once per kind; print shows the data on success and the message
        // on failure.
        for (String searchEnum : new String[]{"config_cache", "signer_cache", "segment_info", "record_info"}) {
            print(searchEnum, IDGenApi.search(params("key", "demo", "searchEnum", searchEnum)));
        }
        // This call leaves out key entirely, and the next one uses nokey, for which nothing was
        // saved.
        print("missing key", IDGenApi.search(params("searchEnum", "config_cache")));
        print("unknown key", IDGenApi.search(params("key", "nokey", "searchEnum", "config_cache")));

        System.out.println("== Number helpers (rule: PZ + bookeddate yyyyMM + serial of 4)");
        // The rule is built only in memory and never saved; its type codes 1, 2 and 16 are the
        // constant, business-date and serial types of CodeRuleEntryTypeEnum.
        CodeRuleInfo rule = new CodeRuleInfo();
        rule.setId("R1");
        rule.setName("凭证编码");
        rule.setFillWithZero(true);
        // Segments are listed in seq order 1 to 3; only the serial has a length, 4, and the date
        // segment reads bookeddate through the format yyyyMM.
        rule.setRuleEntry(List.of(entry("1", 1, "PZ", null, 0), entry("2", 2, "yyyyMM", "bookeddate", 0), entry("16", 3, null, null, 4)));
        // The number is laid out as the rule is: two constant letters, six date digits, then four
        // serial digits.
        System.out.println("serial of PZ2026120042: " + CodeRuleSerialNumUtil.getSerialNumberWithoutSplitSign(rule, voucher, "PZ2026120042").getSerialNumber());
        // With fillWithZero on and a serial length of 4, the helper is given the single digit 7 to
        // show as an example serial.
        System.out.println("example serial of 7: " + CodeRuleSerialNumUtil.generateExampleSerialNumber(rule, "7"));
        // A type-8 segment with the path org.number is read against the voucher, whose org was
        // saved with number 1001.
        System.out.println("org number of the voucher: " + CodeRuleSerialNumUtil.getItemEntry(entry("8", 1, null, "org.number", 0), voucher));

        // Grants the four permission items on bos_coderule to user 1 before the edit form is
        // opened.
        for (String permItem : new String[]{"new", "modify", "enable", "disable"}) {
            PermissionServiceHelper.grant(1L, "bos_coderule", permItem);
        }
        System.out.println("== Edit form: a new rule for gl_voucher");
        // No id is passed, so the form starts as a new rule for gl_voucher.
        FormView form = open("bos_coderule_edit", "objNumber", "gl_voucher");
        System.out.println("business object " + ((DynamicObject) form.getModel().getValue("bizobjectid")).getString("number")
                + ", btn_enable visible " + form.isVisible("btn_enable") + ", picker lists " + form.<BasedataEdit>getControl("bizobjectid").openF7().get(0).getString("number"));
        form.getModel().setValue("name", "凭证编码");
        // Segments are added one at a time and filled before the next is added, giving the order
        // constant PZ, date field, serial.
        form.getControl("addcard").click();
        form.getModel().setValue("fixval", "PZ");
        form.getControl("addcard").click();
        // Type 2 is the business-date type; the date tree opened next is for this segment.
        form.getModel().setValue("attributetype", "2");
        form.getControl("valueatributeshow").click();
        // last returns the form most recently shown from the edit form, here the field tree.
        FormView tree = last(form);
        System.out.println("date tree: " + texts(tree.<TreeView>getControl("attrtree").getNodes().get(0)));
        tree.<TreeView>getControl("attrtree").doubleClickNode("bookeddate");
        form.getControl("format").click();
        // The format form hands yyyyMM back to the edit form before it is closed.
        last(form).returnDataToParent("yyyyMM");
        last(form).close();
        form.getControl("addcard").click();
        form.getModel().setValue("attributetype", "16");
        // PageDataPlugin.checkData refuses a serial segment whose length is not above 0, so 4 is
        // set before saving.
        form.getModel().setValue("length", 4);
        Toolbar toolbar = form.getControl("toolbarap");
        // Save comes before enable; PageDataPlugin.changeEnable refuses a rule whose id is blank.
        toolbar.clickItem("btn_save");
        toolbar.clickItem("btn_enable");
        // The segment is deleted after the save, and changeEnable saves only the enable flag onto
        // the loaded record, so the stored rule read below still has three segments.
        form.getControl("delcard").click();
        toolbar.clickItem("btn_disable");
        System.out.println(form.getNotifications());

        System.out.println("== Edit form: the stored rule");
        // Opening with the id saved by the first form loads the stored rule instead of starting a
        // new one.
        FormView stored = open("bos_coderule_edit", "id", form.getModel().getValue("id"));
        for (int row = 0; row < 3; row++) {
            System.out.println("segment " + stored.getModel().getValue("attributetype", row) + " " + stored.getModel().getValue("valueatributeshow", row));
        }

        System.out.println("== Field tree of a business-field segment");
        // Type 8 is the business-field type; row 0 is made current before the field tree is
        // opened, so the tree's pick is tied to that row.
        stored.getModel().setValue("attributetype", "8", 0);
        stored.getModel().setEntryCurrentRowIndex("ruleentry", 0);
        stored.getControl("valueatributeshow").click();
        tree = last(stored);
        System.out.println(texts(tree.<TreeView>getControl("attrtree").getNodes().get(0)));
        tree.<Search>getControl("searchap").enter("名称");
        tree.<Search>getControl("searchap").enter("名称");
        // The returned data goes through the valueatribute case of
        // PageChangePlugin.changeByShowForm, which writes both the path and its display name to
        // the row given as currentRow.
        tree.getControl("btnreturndata").click();
        System.out.println("picked " + stored.getModel().getValue("valueatribute", 0) + " = " + stored.getModel().getValue("valueatributeshow", 0));
        stored.getControl("valueatributeshow").click();
        tree = last(stored);
        // A second tree is opened for the same row; the confirm shown after the double-click on
        // billno is answered Yes before the pick is printed.
        tree.<TreeView>getControl("attrtree").doubleClickNode("billno");
        tree.answerConfirm(MessageBoxResult.Yes);
        System.out.println(tree.getConfirms() + " yes: picked " + stored.getModel().getValue("valueatribute", 0));

        System.out.println("== Related forms of the stored rule");
        Toolbar storedBar = stored.getControl("toolbarap");
        // Each click is read through last(stored) right after it, printing the newly shown form's
        // id and its id custom parameter.
        for (String item : new String[]{"btn_org", "btn_condition", "btn_option", "maxserial", "intermitno", "btn_add", "btn_copy"}) {
            storedBar.clickItem(item);
            System.out.println(item + " opens " + last(stored).getFormShowParameter().getFormId() + " " + last(stored).getFormShowParameter().getCustomParam("id"));
        }
        // btn_copy was clicked last, so its form is the last one shown.
        FormView copy = last(stored);
        System.out.println("the copy: " + copy.getModel().getValue("name") + ", id " + copy.getModel().getValue("id"));
        copy.close();
        // btn_condition was the second of the seven items clicked, so counting back from the end,
        // btn_copy is 1, btn_add 2, intermitno 3, maxserial 4, btn_option 5, and btn_condition 6.
        FormView condition = stored.getShownForms().get(stored.getShownForms().size() - 6);
        // These two keys are the ones the condition case of PageChangePlugin.changeByShowForm
        // copies into filtercondition and conditiondesc.
        condition.returnDataToParent(params("filtercondition", "{\"billstatus\":\"C\"}", "conditiondesc", "单据状态 = 已审核"));
        condition.close();
        System.out.println("condition: " + stored.getModel().getValue("conditiondesc") + ", view updated " + stored.getViewUpdates() + " time(s)");

        System.out.println("== Extension plug-in on gl_voucher");
        // The property names an extension plug-in class and is set before btn_new_condiiton is
        // clicked, so the condition form that click opens comes after it.
        System.setProperty("BOS_SVC_CODERULE_CONFIG", "kd.bos.coderule.ext.FilterConditionExtPluginTest");
        storedBar.clickItem("btn_new_condiiton");
        Map<String, Object> conditionParams = last(stored).getFormShowParameter().getCustomParams();
        System.out.println("condition fields " + conditionParams.get("fieldKeys"));
        storedBar.clickItem("btn_save");
        // A max serial record for the stored rule is saved before isupdaterecover is turned on and
        // the rule is saved again; the confirm from that save is printed and answered Yes.
        save("bos_coderule_maxserial", "coderuleid", stored.getModel().getValue("id"), "sortitemvalue", "202612", "maxserial", 42L);
        stored.getModel().setValue("isupdaterecover", true);
        storedBar.clickItem("btn_save");
        System.out.println(stored.getConfirms());
        stored.answerConfirm(MessageBoxResult.Yes);
        System.out.println(stored.getNotifications());
        // The name is changed without saving, so closing raises a second confirm; get(1) reads it,
        // and isClosed shows the state after the Yes.
        stored.getModel().setValue("name", "凭证编码2");
        stored.close();
        stored.answerConfirm(MessageBoxResult.Yes);
        System.out.println("closed after " + stored.getConfirms().get(1) + " " + stored.isClosed());
    }

    /**
     * Every segment built here gets fill character 0, add style on and visible on; its back
     * reference to a CodeRuleInfo is never set.
     */
    private static CodeRuleEntryInfo entry(String type, int seq, String format, String valueAtribute, int length) {
        CodeRuleEntryInfo entry = new CodeRuleEntryInfo();
        entry.setAttributeType(type);
        entry.setSeq(seq);
        entry.setFormat(format);
        entry.setValueAtribute(valueAtribute);
        entry.setLength(length);
        entry.setAddchar("0");
        entry.setAddstyle(true);
        entry.setVisable(true);
        return entry;
    }

    /**
     * values alternate field name and value, so names must be Strings; an odd count throws
     * ArrayIndexOutOfBoundsException when the last name has no value.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Uses the same pairing as save; a repeated key keeps its last value, since HashMap.put
     * replaces it.
     */
    private static Map<String, Object> params(Object... values) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            params.put((String) values[i], values[i + 1]);
        }
        return params;
    }

    private static void print(String label, ApiResult result) {
        System.out.println(label + ": " + (result.getSuccess() ? result.getData() : "failed: " + result.getMessage()));
    }

    /**
     * The pairs become the form's custom parameters, such as objNumber or id.
     */
    private static FormView open(String formId, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params(customParams));
        return new FormView(parameter);
    }

    /**
     * Returns the last element of getShownForms; with nothing shown, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static FormView last(FormView form) {
        return form.getShownForms().get(form.getShownForms().size() - 1);
    }

    /**
     * Recursion renders a node and its children in brackets, so A with children B and C, where C
     * has child D, gives "A [B, C [D]]"; setLength drops the trailing ", ".
     */
    private static String texts(TreeNode node) {
        StringBuilder text = new StringBuilder(node.getText());
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            text.append(" [");
            node.getChildren().forEach(child -> text.append(texts(child)).append(", "));
            text.setLength(text.length() - 2);
            text.append(']');
        }
        return text.toString();
    }
}
