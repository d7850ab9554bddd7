/*
 * Reads a business object's bill parameters for the code rule.
 */
package kd.bos.coderule.util;

import java.util.Optional;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class CodeRuleSystemParam {

    /**
     * 业务对象的单据参数值，未设置时为空
     */
    public static Optional<Object> getBillParam(String entityNumber, String key) {
        return Optional.ofNullable(SystemParamServiceHelper.loadBillParameterObjectFromCache(entityNumber).get(key));
    }
}
