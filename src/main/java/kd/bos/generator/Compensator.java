/*
 * Hands out sequence numbers from stored gap ranges for a key, one at a time, by moving the start
 * of the range with the lowest end forward. A cached flag per key gates the work: a blank or
 * "false" value means no gap ranges, so no query is made. Each call reads one range, bumps its
 * start with a guarded update, and deletes the row once the range is used up. Every failure path
 * returns the same close-tag error.
 */
package kd.bos.generator;

import kd.bos.coderule.handler.TransactionHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.generator.common.ErrorType;
import kd.bos.generator.common.Result;
import kd.bos.generator.common.ResultUtil;
import kd.bos.generator.segment.CompensatorCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 高性能断号机制
 */
@Deprecated
public class Compensator {

    /**
     * Cache of the on/off flag for each key, shared by all instances; get writes "false" here once
     * no range rows remain for the key.
     */
    private CompensatorCache compensatorCache = new CompensatorCache();

    public Result get(String key) {
        String value = compensatorCache.get(key);
        if (StringUtils.isBlank(value) || value.equals(String.valueOf(false))) {
            return ResultUtil.error(ErrorType.COMPENSATOR_CLOSE_TAG);
        }

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bos_signer_compensator",
                "id, startseq, endseq",
                new QFilter("key", "=", key).toArray(), "endseq asc");

        if (dynamicObjects == null || dynamicObjects.size() == 0) {
            // With no rows left, the flag is switched off so later calls for this key stop at the
            // cache check above.
            compensatorCache.put(key, String.valueOf(false));
            return ResultUtil.error(ErrorType.COMPENSATOR_CLOSE_TAG);
        }

        // Rows are sorted by endseq ascending, so the range ending earliest is consumed first.
        DynamicObject dynamicObject = dynamicObjects.get(0);
        long id = dynamicObject.getLong("id");
        long startseq = dynamicObject.getLong("startseq");
        long endseq = dynamicObject.getLong("endseq");

        // 异常场景
        if (startseq > endseq) {
            // An inverted range holds no numbers, so the row is removed and nothing is issued.
            new TransactionHandler(ResManager.loadKDString("[Compensator][get]高性能断号删除失败", "Compensator_1", "bos-coderule")) {
                @Override
                protected void transactionProcess() {
                    DeleteServiceHelper.delete("bos_signer_compensator",
                            new QFilter("id", "=", id).toArray());
                }
            }.process();
            return ResultUtil.error(ErrorType.COMPENSATOR_CLOSE_TAG);
        }

        // 1. 更新startseq
        String sql = "update %s set fstartseq = fstartseq + 1 where fid = ? and fstartseq = ?";
        // The update only matches while fstartseq still equals the value read above, so two
        // callers that read the same start cannot both advance it from that value.
        sql = String.format(sql, "t_signer_compensator");
        Object[] params = new Object[]{id, startseq};

        // 匿名内部类中只能引用 effectively final 的变量
        String finalSql = sql;
        boolean[] isExecute = new boolean[]{false};
        new TransactionHandler(ResManager.loadKDString("[Compensator][get]高性能断号乐观更新失败", "Compensator_2", "bos-coderule")) {
            @Override
            protected void transactionProcess() {
                isExecute[0] = DB.update(DBRoute.base, finalSql, params) > 0;
            }
        }.process();

        // When the update changed no row, another caller took this start first, so no number is
        // issued.
        if (!isExecute[0]) {
            return ResultUtil.error(ErrorType.COMPENSATOR_CLOSE_TAG);
        }

        // 2. 断号记录滑动到头
        if (startseq >= endseq) {
            // When startseq equals endseq, the number just taken was the last in the range. For
            // example, with start 7 and end 7, 7 is returned and the row is deleted; with start 5
            // and end 7, the row stays as 6..7.
            new TransactionHandler(ResManager.loadKDString("[Compensator][get]高性能断号删除失败", "Compensator_1", "bos-coderule")) {
                @Override
                protected void transactionProcess() {
                    DeleteServiceHelper.delete("bos_signer_compensator",
                            new QFilter("id", "=", id).toArray());
                }
            }.process();
        }

        // The value returned is the start as read before the increment.
        return ResultUtil.success(startseq);
    }
}
