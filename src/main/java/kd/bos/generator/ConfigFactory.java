/*
 * Builds a key's generator settings from its bos_signer_config row.
 */
package kd.bos.generator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.generator.common.GeneratorException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ConfigFactory {

    /**
     * 查询用的配置，无配置时报错
     */
    public static Config getInstanceForSearch(String key) {
        // queryOne reads only the three settings columns of the row with this key.
        DynamicObject config = QueryServiceHelper.queryOne("bos_signer_config", "initnumber,step,segmentlength",
                new QFilter("key", "=", key).toArray());
        // A key that was never initialised fails with the code IDGEN_CHECK_DB_WITHOUT_INIT and a
        // localized message.
        if (config == null) {
            throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_CHECK_DB_WITHOUT_INIT.getCode(),
                    ResManager.loadKDString("持久层中无对应配置，请检查是否初始化过配置。", "ConfigFactory_0", "bos-coderule"));
        }
        // The argument order must match the Config constructor: initNumber, step, segmentLength.
        // All three are long, so a swap would still compile.
        return new Config(config.getLong("initnumber"), config.getLong("step"), config.getLong("segmentlength"));
    }
}
