/*
 * The signer's in-memory segment state per key: current and max sequence, segment length and
 * version, taken from the key's bos_signer_segment row the first time the key is read.
 */
package kd.bos.generator.segment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SignerCache {

    private static final SignerCache INSTANCE = new SignerCache();

    private final Map<String, DynamicObject> segments = new ConcurrentHashMap<>();

    private SignerCache() {
    }

    public static SignerCache getInstance() {
        return INSTANCE;
    }

    private DynamicObject getSegment(String key) {
        return segments.computeIfAbsent(key, k -> QueryServiceHelper.queryOne("bos_signer_segment",
                "curseq,maxseq,segmentlength,version", new QFilter("key", "=", k).toArray()));
    }

    public long getCurSeq(String key) {
        return getSegment(key).getLong("curseq");
    }

    public long getMaxSeq(String key) {
        return getSegment(key).getLong("maxseq");
    }

    public long getSegmentLength(String key) {
        return getSegment(key).getLong("segmentlength");
    }

    public long getVersion(String key) {
        return getSegment(key).getLong("version");
    }
}
