/*
 * The on/off flag of the gap-number compensator per key, shared by all instances.
 */
package kd.bos.generator.segment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompensatorCache {

    private static final Map<String, String> FLAGS = new ConcurrentHashMap<>();

    public String get(String key) {
        return FLAGS.get(key);
    }

    public void put(String key, String value) {
        FLAGS.put(key, value);
    }
}
