/*
 * Public entry of the ID generator's internal search: hands a request's params to
 * IDGenApiForSearch.searchByParam.
 */
package kd.bos.generator.openapi;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IDGenApi {

    /**
     * 按 key 和 searchEnum 查询发号器状态
     */
    public static ApiResult search(Map<String, Object> params) {
        return IDGenApiForSearch.searchByParam(params);
    }

    /**
     * 号段表中没有该 key 的数据时为 true
     */
    static boolean validateSegmentInDBByKey(String key) {
        return QueryServiceHelper.query("bos_signer_segment", "id", new QFilter("key", "=", key).toArray()).isEmpty();
    }
}
