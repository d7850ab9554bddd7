/*
 * Adds and deletes code-rule segment rows: a new constant segment goes after the current row and
 * becomes current; the current row is deleted.
 */
package kd.bos.coderule.newedit;

import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码段增删
 */
public class PageChangeEntryPlugin {

    private static final String RULEENTRY = "ruleentry";

    /**
     * 表单插件
     */
    private AbstractFormPlugin formPlugin;

    /**
     * 数据模型
     */
    private IDataModel dataModel;

    public PageChangeEntryPlugin(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
    }

    public void addEntry() {
        int row = dataModel.insertEntryRow(RULEENTRY, dataModel.getEntryCurrentRowIndex(RULEENTRY) + 1);
        dataModel.setEntryCurrentRowIndex(RULEENTRY, row);
        dataModel.setValue("attributetype", CodeRuleEntryTypeEnum.TYPE_FIX_TEXT.getTypeStr(), row);
    }

    public void delEntry() {
        int row = dataModel.getEntryCurrentRowIndex(RULEENTRY);
        if (row < 0) {
            formPlugin.getView().showTipNotification(ResManager.loadKDString("请选择要删除的编码段。", "PageChangeEntryPlugin_0", "bos-coderule"));
            return;
        }
        dataModel.deleteEntryRow(RULEENTRY, row);
    }
}
