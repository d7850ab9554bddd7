/*
 * Tests of the extension plug-ins registered under BOS_SVC_CODERULE_CONFIG, with the sample
 * plug-in on gl_voucher: its save veto and its narrowing of the new condition form.
 */
package kd.bos.coderule.ext;

import static kd.bos.coderule.TestData.item;
import static kd.bos.coderule.TestData.last;
import static kd.bos.coderule.TestData.ruleForm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.coderule.TestData;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.form.FormView;

/**
 * These tests switch the extension plug-in on and off through a system property. The property is
 * process-wide, so every test must leave it cleared.
 */
class CodeRuleEditPluginExtTest {

    /**
     * The property holds the class name of the plug-in to load; the tests set it to
     * FilterConditionExtPluginTest.
     */
    private static final String CONFIG = "BOS_SVC_CODERULE_CONFIG";

    @BeforeAll
    static void makeData() throws Exception {
        TestData.voucher();
    }

    @AfterEach
    void unregister() {
        // Cleared after each test so that the plug-in does not stay active for later tests,
        // including tests in other classes.
        System.clearProperty(CONFIG);
    }

    @Test
    void samplePluginVetoesAVoucherRuleSavedWithoutUpdateCover() {
        System.setProperty(CONFIG, FilterConditionExtPluginTest.class.getName());
        FormView view = ruleForm("gl_voucher");
        item(view, "btn_save");
        // The veto is the only notification, so the save-success message never appears, and no id
        // is assigned.
        assertEquals(List.of("error: Not allowed to close!(test plugin)"), view.getNotifications());
        assertNull(view.getModel().getValue("id"));
        // With isupdaterecover on, the plug-in lets the same voucher rule be saved.
        view.getModel().setValue("isupdaterecover", true);
        item(view, "btn_save");
        assertNotNull(view.getModel().getValue("id"));
        // The plug-in only vetoes gl_voucher rules, so a rule on bos_org saves normally.
        FormView other = ruleForm("bos_org");
        item(other, "btn_save");
        assertEquals(List.of("success: 保存成功。"), other.getNotifications());
        // Arguments that were never filled with rule data are not cancelled by the plug-in.
        BeforeSaveCodeRuleDataArgs unset = new BeforeSaveCodeRuleDataArgs();
        new FilterConditionExtPluginTest().beforeSaveCodeRuleData(unset);
        assertFalse(unset.isCancel());
    }

    @SuppressWarnings("unchecked")
    @Test
    void samplePluginNarrowsTheNewConditionForm() {
        FormView view = ruleForm("gl_voucher");
        item(view, "btn_save");
        item(view, "btn_new_condiiton");
        // Without the plug-in, the new-condition form is offered all six fields of the sample
        // voucher, in the order they were saved.
        assertEquals(List.of("billno", "billstatus", "bookeddate", "org", "creator", "material"),
                last(view).getFormShowParameter().getCustomParam("fieldKeys"));
        // The plug-in is registered only after the rule is saved, so the save above is not vetoed.
        System.setProperty(CONFIG, FilterConditionExtPluginTest.class.getName());
        item(view, "btn_new_condiiton");
        Map<String, Object> params = last(view).getFormShowParameter().getCustomParams();
        assertEquals(List.of("billstatus"), params.get("fieldKeys"));
        // Maps each filter column's field name to its compare type ids, joined with commas, so
        // each field can be compared as one string.
        Map<String, String> compareTypes = ((List<Map<String, Object>>) params.get("filterColumns")).stream().collect(Collectors.toMap(
                column -> (String) column.get("fieldName"),
                column -> ((List<CompareTypeDto>) column.get("compareTypes")).stream().map(CompareTypeDto::getId).collect(Collectors.joining(","))));
        // The plug-in narrows billstatus to a single compare type, while billno keeps its four.
        assertEquals("105", compareTypes.get("billstatus"));
        assertEquals("67,83,105,59", compareTypes.get("billno"));
    }
}
