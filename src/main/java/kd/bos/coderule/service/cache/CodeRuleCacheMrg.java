/*
 * The code-rule number caches: break numbers, serial numbers and max serial numbers. Each is keyed
 * by strings that begin with the rule id, so a rule's entries are dropped by that prefix.
 */
package kd.bos.coderule.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeRuleCacheMrg {

    private static final String TYPE_BREAK_NUMBER = "coderule_breaknumber";

    private static final String TYPE_SERIAL_NUMBER = "coderule_serialnumber";

    private static final String TYPE_MAX_SERIAL_NUMBER = "coderule_maxserialnumber";

    private static final Map<String, Map<String, Object>> CACHES = new ConcurrentHashMap<>();

    public static String getType4BreakNumber() {
        return TYPE_BREAK_NUMBER;
    }

    public static String getType4SerialNumber() {
        return TYPE_SERIAL_NUMBER;
    }

    public static String getType4MaxSerialNumber() {
        return TYPE_MAX_SERIAL_NUMBER;
    }

    /**
     * 清除该类缓存中以前缀开头的键
     */
    public static void clearCacheWithPrefix(String type, String prefix) {
        Map<String, Object> cache = CACHES.get(type);
        if (cache != null) {
            cache.keySet().removeIf(key -> key.startsWith(prefix));
        }
    }
}
