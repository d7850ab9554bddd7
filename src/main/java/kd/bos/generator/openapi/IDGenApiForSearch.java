/*
 * Serves internal lookups of ID generator state for one key, chosen by a searchEnum parameter.
 * searchByParam checks that key and searchEnum are present and that the segment check passes. It
 * then maps the searchEnum text to an enum item and dispatches to one of four readers: the config
 * built for search, the in-memory signer cache, the persisted segment row, or the consumption
 * records. Each reader collects its fields into an insertion-ordered map, so the result keeps a
 * fixed field order.
 */
package kd.bos.generator.openapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.util.MultiLangEnumBridge;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.generator.Config;
import kd.bos.generator.ConfigFactory;
import kd.bos.generator.common.GeneratorException;
import kd.bos.generator.segment.SignerCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 对内api查询
 */
class IDGenApiForSearch {

    /**
     * Each item pairs the text matched against the searchEnum parameter with a localized display
     * name.
     */
    enum SearchEnum {
        CONFIG_CACHE("config_cache", new MultiLangEnumBridge(ResManager.loadKDString("配置缓存", "IDGenApiForSearch_0", "bos-coderule"), "IDGenApiForSearch_0", "bos-coderule")),
        SIGNER_CACHE("signer_cache", new MultiLangEnumBridge(ResManager.loadKDString("发号缓存", "IDGenApiForSearch_1", "bos-coderule"), "IDGenApiForSearch_1", "bos-coderule")),
        SEGMENT_INFO("segment_info", new MultiLangEnumBridge(ResManager.loadKDString("号段信息", "IDGenApiForSearch_2", "bos-coderule"), "IDGenApiForSearch_2", "bos-coderule")),
        RECORD_INFO("record_info", new MultiLangEnumBridge(ResManager.loadKDString("消费记录信息", "IDGenApiForSearch_3", "bos-coderule"), "IDGenApiForSearch_3", "bos-coderule")),
        ;

        String value;

        MultiLangEnumBridge bridge;

        SearchEnum(String value, MultiLangEnumBridge bridge) {
            this.value = value;
            this.bridge = bridge;
        }

        // 根据传过来的类型值得到对应的枚举项
        static SearchEnum getEnum(String value) {
            // 遍历枚举项，判断value相等即可
            for (SearchEnum searchEnum : SearchEnum.values()) {
                // Matching uses equals, so it is exact and case-sensitive.
                if (searchEnum.value.equals(value)) {
                    return searchEnum;
                }
            }
            // Unrecognized text gives null here, and callers must handle it.
            return null;
        }
    }

    static ApiResult searchByParam(Map<String, Object> params) {

        Object key = params.get("key");
        if (key == null) {
            return ApiResult.fail(ResManager.loadKDString("必填参数未传递: key", "IDGenApiForSigner_4", "bos-coderule"));
        }
        Object searchEnum = params.get("searchEnum");
        if (searchEnum == null) {
            return ApiResult.fail(ResManager.loadKDString("必填参数未传递: searchEnum", "IDGenApiForSearch_5", "bos-coderule"));
        }
        // When the segment check on the key returns true, the request fails with the message that
        // the key's segment data does not exist.
        if (IDGenApi.validateSegmentInDBByKey(key.toString())) {
            return ApiResult.fail(ResManager.loadKDString("关键字对应的号段数据不存在。", "IDGenApiForSearch_6", "bos-coderule"));
        }

        // An unrecognized searchEnum makes getEnum return null, and the request fails.
        SearchEnum searchType = SearchEnum.getEnum(searchEnum.toString());
        if (searchType == null) {
            return ApiResult.fail(ResManager.loadKDString("参数值不合法: searchEnum", "IDGenApiForSearch_8", "bos-coderule"));
        }
        switch (searchType) {
            case CONFIG_CACHE:
                return searchFromConfigCache(key.toString());
            case SIGNER_CACHE:
                return searchFromSignerCache(key.toString());
            case SEGMENT_INFO:
                return searchFromSegmentInfo(key.toString());
            case RECORD_INFO:
                return searchFromRecordInfo(key.toString());
            // Every enum item has a case above, so this empty success is reached only if an item
            // is added without a matching case.
            default:
                return ApiResult.success(null);
        }
    }

    // 配置缓存
    private static ApiResult searchFromConfigCache(String key) {

        Map<String, Object> data = new LinkedHashMap<>();
        // Reports the initial number, step and segment length from the config obtained for search
        // on this key.
        Config searchConfig = ConfigFactory.getInstanceForSearch(key);
        data.put("initNumber", searchConfig.getInitNumber());
        data.put("step", searchConfig.getStep());
        data.put("segmentLength", searchConfig.getSegmentLength());

        return ApiResult.success(data);
    }

    // 发号缓存
    private static ApiResult searchFromSignerCache(String key) {

        Map<String, Object> data = new LinkedHashMap<>();
        // These are the cached values, as opposed to the database row read by
        // searchFromSegmentInfo.
        SignerCache cache = SignerCache.getInstance();

        // 区段数据
        data.put("curSeq", cache.getCurSeq(key));
        data.put("maxSeq", cache.getMaxSeq(key));
        data.put("segmentLength", cache.getSegmentLength(key));

        // 版本相关
        data.put("version", cache.getVersion(key));

        return ApiResult.success(data);
    }

    // 号段数据库持久数据
    private static ApiResult searchFromSegmentInfo(String key) {
        Map<String, Object> data = new LinkedHashMap<>();

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(
                "bos_signer_segment",
                "curseq,maxseq,segmentlength,version",
                new QFilter("key", "=", key).toArray()
        );
        // Only the first matching row is reported. An empty result throws GeneratorException with
        // the not-initialized error code rather than returning a failed ApiResult.
        if (dynamicObjects != null && dynamicObjects.size() != 0) {
            data.put("curSeq", dynamicObjects.get(0).getLong("curseq"));
            data.put("maxSeq", dynamicObjects.get(0).getLong("maxseq"));
            data.put("segmentLength", dynamicObjects.get(0).getLong("segmentlength"));
            data.put("version", dynamicObjects.get(0).getLong("version"));
        } else {
            throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_CHECK_DB_WITHOUT_INIT.getCode(),
                    ResManager.loadKDString("持久层中无对应数据，请检查是否初始化过配置。", "IDGenApiForSearch_7", "bos-coderule"));
        }
        return ApiResult.success(data);
    }

    // 号段消费记录持久数据
    private static ApiResult searchFromRecordInfo(String key) {
        // Keyed by version; LinkedHashMap keeps versions in the order they first appear in the
        // result set.
        Map<Long, List<Map<String, Object>>> datasByVersion = new LinkedHashMap<>();

        // Sorting by version and then by consume sequence makes the map's versions ascending and
        // each version's list ascending.
        String sql =
                "select fversion, fconsumeseq " +
                "from t_signer_record " +
                "where fkey = ? " +
                "order by fversion, fconsumeseq asc";

        DB.query(DBRoute.basedata,
                sql,
                new Object[]{key},
                rs -> {
                    while (rs.next()) {
                        // computeIfAbsent creates the list on a version's first row. For example,
                        // rows (1,10), (1,11), (2,5) give {1: [10, 11], 2: [5]}, with each entry
                        // holding both fversion and fconsumeseq.
                        List<Map<String, Object>> datas = datasByVersion.computeIfAbsent(rs.getLong("fversion"), r -> new ArrayList<>());
                        Map<String, Object> data = new LinkedHashMap<>();
                        data.put("fversion", rs.getLong("fversion"));
                        data.put("fconsumeseq", rs.getLong("fconsumeseq"));
                        datas.add(data);
                    }
                    // The handler's return value is not used; results are collected through
                    // datasByVersion instead.
                    return null;
                }
        );

        return ApiResult.success(datasByVersion);
    }

}
