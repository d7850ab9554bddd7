/*
 * Stand-in for the platform's form view, as its plug-ins see it.
 */
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Declares only some of the methods of the platform's IFormView, which has more, such as
 * getPageCache and getParentView.
 */
public interface IFormView {

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T> T getService(Class<T> type);

    String getPageId();

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object returnData);

    void close();

    void updateView();
}
