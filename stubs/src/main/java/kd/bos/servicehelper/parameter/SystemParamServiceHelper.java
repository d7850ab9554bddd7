/*
 * Stand-in for the platform's system and bill parameters: they answer from what the run sets.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class SystemParamServiceHelper {

    private static final Map<String, String> CUSTOM_PARAMS = new HashMap<>();

    private static final Map<String, Map<String, Object>> BILL_PARAMS = new HashMap<>();

    /**
     * This stub ignores param and returns a copy of every value set, while the platform returns
     * only the keys that param asks for.
     */
    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        return new HashMap<>(CUSTOM_PARAMS);
    }

    public static void setCustomParameter(String key, String value) {
        CUSTOM_PARAMS.put(key, value);
    }

    public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        return new HashMap<>(BILL_PARAMS.getOrDefault(entityNumber, new HashMap<>()));
    }

    public static void setBillParameter(String entityNumber, String key, Object value) {
        BILL_PARAMS.computeIfAbsent(entityNumber, k -> new HashMap<>()).put(key, value);
    }
}
