/*
 * Test data and platform moves shared by the tests: records saved through the stand-in, the sample
 * business objects (a gl_voucher with its org, creator and material), forms opened as the platform
 * opens them, a rule typed into the edit form, and the form a form showed last.
 */
package kd.bos.coderule;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.Toolbar;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class TestData {

    private static DynamicObject voucher;

    public static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    public static Map<String, Object> map(Object... values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            map.put((String) values[i], values[i + 1]);
        }
        return map;
    }

    /**
     * The sample voucher, made once with its business objects; user 1 may do everything.
     */
    public static synchronized DynamicObject voucher() throws Exception {
        if (voucher == null) {
            save("bos_objecttype", "id", "gl_voucher", "number", "gl_voucher", "name", "凭证", "modeltype", "BillFormModel", "istemplate", false, "codenumber", "1");
            save("bos_objecttype", "id", "bos_org", "number", "bos_org", "name", "组织", "modeltype", "BaseFormModel", "istemplate", false, "codenumber", "1");
            save("bos_objecttype", "id", "bos_user", "number", "bos_user", "name", "人员", "modeltype", "BaseFormModel", "istemplate", false, "codenumber", "0");
            save("bos_objecttype", "id", "bd_tpl", "number", "bd_tpl", "name", "模板", "modeltype", "BillFormModel", "istemplate", true, "codenumber", "1");
            DynamicObject material = save("bd_material", "number", "M001", "name", "螺丝");
            material.set("masterid", material);
            SaveServiceHelper.save(new DynamicObject[]{material});
            voucher = save("gl_voucher", "billno", "PZ-0001", "billstatus", "A",
                    "bookeddate", new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-16"),
                    "org", save("bos_org", "number", "1001", "name", "华南公司"),
                    "creator", save("bos_user", "number", "U01", "name", "张三"), "material", material);
            for (String permItem : new String[]{"new", "modify", "enable", "disable"}) {
                PermissionServiceHelper.grant(1L, "bos_coderule", permItem);
            }
        }
        return voucher;
    }

    public static FormView open(String formId, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(map(customParams));
        return new FormView(parameter);
    }

    public static void item(FormView view, String itemKey) {
        view.<Toolbar>getControl("toolbarap").clickItem(itemKey);
    }

    /**
     * The edit form of a new rule for the business object: PZ, the booked date by month, a serial
     * of 4; not saved yet.
     */
    public static FormView ruleForm(String objNumber) {
        FormView view = open("bos_coderule_edit", "objNumber", objNumber);
        IDataModel model = view.getModel();
        model.setValue("name", "凭证编码");
        view.getControl("addcard").click();
        model.setValue("fixval", "PZ");
        view.getControl("addcard").click();
        model.setValue("attributetype", "2");
        model.setValue("valueatribute", "bookeddate");
        model.setValue("format", "yyyyMM");
        view.getControl("addcard").click();
        model.setValue("attributetype", "16");
        model.setValue("length", 4);
        return view;
    }

    public static FormView last(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }
}
