/*
 * Shows what a code-rule segment row needs: the date format form for a date or system-date row,
 * and the field tree for a date, business-field or system-field row of the chosen business object.
 * After a disable, each serial row's fill character is editable only while zero fill is on.
 */
package kd.bos.coderule.newedit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.coderule.util.TreeListUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码段页面显示
 */
public class PageShowEntryPlugin {

    /**
     * Key of the segment entry; the current row and the row count are both read from this entry.
     */
    private static final String RULEENTRY = "ruleentry";

    /**
     * Segment-type field of an entry row; its value is compared against the getTypeStr() of
     * CodeRuleEntryTypeEnum items.
     */
    private static final String ATTRIBUTETYPE = "attributetype";

    /**
     * 表单插件
     */
    private AbstractFormPlugin formPlugin;

    /**
     * 数据模型
     */
    private IDataModel dataModel;

    /**
     * Both references are kept as given and read on every call, so the plug-in and the model must
     * belong to the same open edit form.
     */
    public PageShowEntryPlugin(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
    }

    /**
     * 设置日期格式
     */
    public void showFormByFormat() {
        // Read without a row index, unlike showFormByValueatribute; any type besides
        // business-object date and system date gets the tip and no form opens.
        Object attributetype = dataModel.getValue(ATTRIBUTETYPE);
        if (!CodeRuleEntryTypeEnum.TYPE_DATE_FIELD.getTypeStr().equals(attributetype)
                && !CodeRuleEntryTypeEnum.TYPE_SYSTEM_TIME_FIELD.getTypeStr().equals(attributetype)) {
            formPlugin.getView().showTipNotification(ResManager.loadKDString("只有“业务对象日期”和“系统日期”类型的编码段可以设置格式。",
                    "PageShowEntryPlugin_0", "bos-coderule"));
            return;
        }
        // The format form opens on the row's present format, and its result comes back under the
        // callback id "format".
        Map<String, Object> params = new HashMap<>();
        params.put("format", dataModel.getValue("format"));
        TreeListUtil.showForm(formPlugin.getView(), "bos_coderule_format", params, new CloseCallBack(formPlugin, "format"),
                ShowType.Modal, OperationStatus.EDIT);
    }

    /**
     * 选择业务对象字段
     */
    public void showFormByValueatribute() {
        // This is checked before the row type, because the field tree is built from this object's
        // number and nothing can be shown without one.
        DynamicObject bizObject = (DynamicObject) dataModel.getValue("bizobjectid");
        if (bizObject == null) {
            formPlugin.getView().showTipNotification(ResManager.loadKDString("请先选择“业务对象”。", "PageShowEntryPlugin_1", "bos-coderule"));
            return;
        }
        // The same index is used to read the row's type and is passed on as currentRow.
        int row = dataModel.getEntryCurrentRowIndex(RULEENTRY);
        String attributetype = (String) dataModel.getValue(ATTRIBUTETYPE, row);
        if (!CodeRuleEntryTypeEnum.TYPE_DATE_FIELD.getTypeStr().equals(attributetype)
                && !CodeRuleEntryTypeEnum.TYPE_ITEM_FIELD.getTypeStr().equals(attributetype)
                && !CodeRuleEntryTypeEnum.TYPE_LIST_FIELD.getTypeStr().equals(attributetype)) {
            formPlugin.getView().showTipNotification(ResManager.loadKDString("只有“业务对象日期”、“业务对象字段”和“系统字段”类型的编码段可以选择字段。",
                    "PageShowEntryPlugin_2", "bos-coderule"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("dynamicObjectType", bizObject.getString("number"));
        // Integer.valueOf throws NumberFormatException on a non-numeric string, and only the three
        // type strings accepted above reach this line.
        params.put(ATTRIBUTETYPE, Integer.valueOf(attributetype));
        params.put("currentRow", row);
        TreeListUtil.showForm(formPlugin.getView(), "bos_coderule_attrtree", params, new CloseCallBack(formPlugin, "valueatribute"),
                ShowType.Modal, OperationStatus.EDIT);
    }

    /**
     * 流水号的补位符仅在用0补位时可编辑
     */
    public void checkFillWithZero() {
        // The header flag is read once, and every serial row gets the same state: with the flag
        // off, addchar is disabled on each serial row. Rows of other types are left as they are.
        boolean isFillWithZero = dataModel.getDataEntity().getBoolean("isfillwithzero");
        // The row count is read again on each pass, and an empty entry runs no iteration.
        for (int row = 0; row < dataModel.getEntryRowCount(RULEENTRY); row++) {
            if (CodeRuleEntryTypeEnum.TYPE_SEQ.getTypeStr().equals(dataModel.getValue(ATTRIBUTETYPE, row))) {
                formPlugin.getView().setEnable(isFillWithZero, row, "addchar");
            }
        }
    }
}
