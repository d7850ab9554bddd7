/*
 * Tests of the ID generator's internal search through its public entry.
 */
package kd.bos.generator.openapi;

import static kd.bos.coderule.TestData.map;
import static kd.bos.coderule.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import kd.bos.entity.api.ApiResult;

class IDGenApiTest {

    @Test
    void searchesEachStateOfAKey() {
        // The test expects signer_cache and segment_info to give the same map, built from this
        // row's current, max, length and version values.
        save("bos_signer_segment", "key", "s1", "curseq", 120L, "maxseq", 200L, "segmentlength", 100L, "version", 2L);
        save("bos_signer_config", "key", "s1", "initnumber", 1L, "step", 2L, "segmentlength", 100L);
        save("bos_signer_record", "key", "s1", "version", 2L, "consumeseq", 101L);
        // The version 1 records are saved with consumeseq 12 before 11, yet record_info lists 11
        // first, grouped under the version number, so records come back ordered by sequence within
        // each version.
        save("bos_signer_record", "key", "s1", "version", 1L, "consumeseq", 12L);
        save("bos_signer_record", "key", "s1", "version", 1L, "consumeseq", 11L);
        assertEquals("{initNumber=1, step=2, segmentLength=100}", search("s1", "config_cache").getData().toString());
        assertEquals("{curSeq=120, maxSeq=200, segmentLength=100, version=2}", search("s1", "signer_cache").getData().toString());
        assertEquals("{curSeq=120, maxSeq=200, segmentLength=100, version=2}", search("s1", "segment_info").getData().toString());
        assertEquals("{1=[{fversion=1, fconsumeseq=11}, {fversion=1, fconsumeseq=12}], 2=[{fversion=2, fconsumeseq=101}]}",
                search("s1", "record_info").getData().toString());
    }

    @Test
    void failsWithoutKeySearchEnumOrSegmentRow() {
        ApiResult noKey = IDGenApi.search(map("searchEnum", "config_cache"));
        ApiResult noEnum = IDGenApi.search(map("key", "s1"));
        // Key s0 has neither a segment nor a config row, and the failure reported is the missing
        // segment data.
        ApiResult noSegment = search("s0", "config_cache");
        // Every call must fail, and the messages then tell a missing key apart from a missing
        // searchEnum.
        assertFalse(noKey.getSuccess() || noEnum.getSuccess() || noSegment.getSuccess());
        assertEquals("必填参数未传递: key", noKey.getMessage());
        assertEquals("必填参数未传递: searchEnum", noEnum.getMessage());
        assertEquals("关键字对应的号段数据不存在。", noSegment.getMessage());
    }

    /**
     * Builds the two-entry request map that the public search reads.
     */
    private static ApiResult search(String key, String searchEnum) {
        return IDGenApi.search(map("key", key, "searchEnum", searchEnum));
    }
}
