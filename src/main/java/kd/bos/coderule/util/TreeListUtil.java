/*
 * Opens a form from a view with the given custom params, close callback, show type and status.
 */
package kd.bos.coderule.util;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class TreeListUtil {

    public static void showForm(IFormView view, String formId, Map<String, Object> params, CloseCallBack closeCallBack,
            ShowType showType, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(closeCallBack);
        parameter.setShowType(showType);
        parameter.setStatus(status);
        view.showForm(parameter);
    }
}
