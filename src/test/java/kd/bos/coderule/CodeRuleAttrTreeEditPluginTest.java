/*
 * Tests of the field-picker tree, opened from the edit form's field click as a user would: the
 * new and the old tree, returning a field into the segment row, and search.
 */
package kd.bos.coderule;

import static kd.bos.coderule.TestData.last;
import static kd.bos.coderule.TestData.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class CodeRuleAttrTreeEditPluginTest {

    /**
     * TestData.voucher runs once, before all tests in this class.
     */
    @BeforeAll
    static void makeData() throws Exception {
        TestData.voucher();
    }

    /**
     * The edit form of a gl_voucher rule with one segment of the type, its field tree opened.
     */
    private static FormView editForm(String attributetype) {
        // Opening with objNumber presets gl_voucher as the business object, so the field click
        // passes the business-object check. The type is set before the click, the order a user
        // fills the row.
        FormView view = open("bos_coderule_edit", "objNumber", "gl_voucher");
        view.getControl("addcard").click();
        view.getModel().setValue("attributetype", attributetype);
        view.getControl("valueatributeshow").click();
        return view;
    }

    private static TreeView tree(FormView treeForm) {
        return treeForm.getControl("attrtree");
    }

    /**
     * Node ids and texts, children in brackets.
     */
    private static String outline(TreeNode node) {
        // A null or empty child list prints nothing, so a leaf shows as id=text alone. For
        // example, a root with one leaf prints "0=全部 [billno=凭证号(billno)]".
        String children = node.getChildren() == null || node.getChildren().isEmpty() ? ""
                : node.getChildren().stream().map(CodeRuleAttrTreeEditPluginTest::outline).collect(Collectors.joining(", ", " [", "]"));
        return node.getId() + "=" + node.getText() + children;
    }

    @Test
    void newTreeHasFieldsBaseDataBranchesAndTheMaterialMasterLevel() {
        // Type "8" gives plain fields, base-data branches one level deep, and a second level under
        // material's masterid.
        TreeNode root = tree(last(editForm("8"))).getNodes().get(0);
        assertEquals("0=全部 [billno=凭证号(billno), billstatus=单据状态(billstatus), bookeddate=记账日期(bookeddate), "
                + "org=核算组织(org) [org.number=编码(number), org.name=名称(name)], "
                + "creator=创建人(creator) [creator.number=工号(number), creator.name=姓名(name), creator.createtime=创建时间(createtime)], "
                + "material=物料(material) [material.number=编码(number), material.name=名称(name), "
                + "material.masterid=主档(masterid) [material.masterid.number=编码(number), material.masterid.name=名称(name)]]]", outline(root));
        // With type "2" only date fields remain as leaves, and org and material stay as nodes with
        // no children.
        TreeNode dates = tree(last(editForm("2"))).getNodes().get(0);
        assertEquals("0=全部 [bookeddate=记账日期(bookeddate), org=核算组织(org), "
                + "creator=创建人(creator) [creator.createtime=创建时间(createtime)], material=物料(material)]", outline(dates));
    }

    @Test
    void oldTreeComesFromTheParameterASequenceSegmentOrSystemFields() {
        // The old tree is switched on by a system parameter, and finally resets it so the tests
        // after this one see the new tree. The old tree's root id is null, its texts have a space
        // before the bracket, and material has no masterid level.
        SystemParamServiceHelper.setCustomParameter("SVC_CODERULE_ATTRIBUTE_TREE_OLD", "true");
        try {
            TreeNode root = tree(last(editForm("8"))).getNodes().get(0);
            assertEquals("null=全部 [billno=凭证号 (billno), billstatus=单据状态 (billstatus), bookeddate=记账日期 (bookeddate), "
                    + "org=核算组织 (org) [org.number=编码 (number), org.name=名称 (name)], "
                    + "creator=创建人 (creator) [creator.number=工号 (number), creator.name=姓名 (name), creator.createtime=创建时间 (createtime)], "
                    + "material=物料 (material) [material.number=编码 (number), material.name=名称 (name)]]", outline(root));
        } finally {
            SystemParamServiceHelper.setCustomParameter("SVC_CODERULE_ATTRIBUTE_TREE_OLD", "false");
        }
        // This tree is opened directly, not from the edit form: with fromSeqSegmen and type 16
        // only the base-data nodes appear, without children.
        TreeNode seq = tree(open("bos_coderule_attrtree", "dynamicObjectType", "gl_voucher", "attributetype", 16, "fromSeqSegmen", true)).getNodes().get(0);
        assertEquals("null=全部 [org=核算组织 (org), creator=创建人 (creator), material=物料 (material)]", outline(seq));
        FormView view = editForm("8");
        // Type "64" shows system fields, whose texts have no key in brackets. Picking
        // operator.name writes the two texts joined by a dot.
        view.getModel().setValue("attributetype", "64");
        view.getControl("valueatributeshow").click();
        FormView system = last(view);
        assertEquals("null=全部 [orgcity=组织所在城市 [orgcity.number=编码, orgcity.name=名称], "
                + "operator=操作人 [operator.number=编码, operator.name=名称]]", outline(tree(system).getNodes().get(0)));
        tree(system).doubleClickNode("operator.name");
        assertEquals("操作人.名称", view.getModel().getValue("valueatributeshow"));
    }

    @Test
    void returnsALeafIntoTheSegmentRow() {
        FormView view = editForm("8");
        FormView treeForm = last(view);
        // Returning with nothing selected gives a tip and keeps the form open. A branch node gives
        // a second tip, and notifications accumulate, so the index grows.
        treeForm.getControl("btnreturndata").click();
        assertEquals("tip: 请选择业务对象属性。", treeForm.getNotifications().get(0));
        tree(treeForm).clickNode("org");
        treeForm.getControl("btnreturndata").click();
        assertEquals("tip: 请选择下级节点。", treeForm.getNotifications().get(1));
        // Double-clicking a leaf returns it and closes the form. The stored key is the dotted
        // path, and the shown text joins each level's text with dots.
        tree(treeForm).doubleClickNode("material.masterid.name");
        assertTrue(treeForm.isClosed());
        assertEquals("material.masterid.name", view.getModel().getValue("valueatribute"));
        assertEquals("物料(material).主档(masterid).名称(name)", view.getModel().getValue("valueatributeshow"));

        view.getControl("valueatributeshow").click();
        treeForm = last(view);
        // A top-level field asks for confirmation first. The form stays open until Yes, which then
        // writes the key and the text.
        tree(treeForm).clickNode("billno");
        treeForm.getControl("btnreturndata").click();
        assertEquals("业务对象属性选择了“凭证号(billno)”，请确认是否继续。", treeForm.getConfirms().get(0));
        assertFalse(treeForm.isClosed());
        treeForm.answerConfirm(MessageBoxResult.Yes);
        assertEquals("billno", view.getModel().getValue("valueatribute"));
        assertEquals("凭证号(billno)", view.getModel().getValue("valueatributeshow"));
    }

    @Test
    void searchFocusesEachMatchInTurnAndWraps() {
        FormView treeForm = last(editForm("8"));
        Search search = treeForm.getControl("searchap");
        StringBuilder focused = new StringBuilder();
        // Entering the same text again moves the focus to the next match. After
        // material.masterid.name, the fourth search wraps back to org.name.
        for (int i = 0; i < 4; i++) {
            search.enter("名称");
            focused.append(tree(treeForm).getTreeState().getFocusNode().get("id")).append(' ');
        }
        assertEquals("org.name material.name material.masterid.name org.name ", focused.toString());
        // A text with no match gives a tip. It is the first notification here, since the earlier
        // searches all found matches.
        search.enter("不存在");
        assertEquals("tip: 已完成搜索，没有找到搜索项。", treeForm.getNotifications().get(0));
    }
}
