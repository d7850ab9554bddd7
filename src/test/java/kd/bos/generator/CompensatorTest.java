/*
 * Tests of the gap-number compensator on the stand-in database.
 */
package kd.bos.generator;

import static kd.bos.coderule.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.generator.common.ErrorType;
import kd.bos.generator.common.Result;
import kd.bos.generator.segment.CompensatorCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class CompensatorTest {

    /**
     * Gives the key's next number from a new Compensator on success, or the error type on failure,
     * so each assertion checks one value.
     */
    private static Object next(String key) {
        Result result = new Compensator().get(key);
        return result.isSuccess() ? result.getData() : result.getErrorType();
    }

    private static int rows(String key) {
        return QueryServiceHelper.query("bos_signer_compensator", "id", new QFilter("key", "=", key).toArray()).size();
    }

    @Test
    void handsOutTheRangeThatEndsFirstThenSwitchesOff() {
        new CompensatorCache().put("c1", "true");
        save("bos_signer_compensator", "key", "c1", "startseq", 9L, "endseq", 9L);
        // This range is saved after the 9..9 range yet handed out first: the range with the lower
        // end (6 against 9) is used up before the other.
        save("bos_signer_compensator", "key", "c1", "startseq", 5L, "endseq", 6L);
        assertEquals(5L, next("c1"));
        assertEquals(6L, next("c1"));
        // Once 5 and 6 are handed out, the 5..6 row is deleted, leaving only the 9..9 row.
        assertEquals(1, rows("c1"));
        assertEquals(9L, next("c1"));
        assertEquals(ErrorType.COMPENSATOR_CLOSE_TAG, next("c1"));
        assertEquals("false", new CompensatorCache().get("c1"));
    }

    @Test
    void offFlagAndInvertedRangeHandOutNothing() {
        save("bos_signer_compensator", "key", "c2", "startseq", 8L, "endseq", 7L);
        assertEquals(ErrorType.COMPENSATOR_CLOSE_TAG, next("c2"));
        // With the flag unset the call fails, but the inverted row stays in place.
        assertEquals(1, rows("c2"));
        new CompensatorCache().put("c2", "true");
        // With the flag on, the inverted range gives no number and its row is deleted, yet the
        // flag stays "true", unlike when the ranges run out.
        assertEquals(ErrorType.COMPENSATOR_CLOSE_TAG, next("c2"));
        assertEquals(0, rows("c2"));
        assertEquals("true", new CompensatorCache().get("c2"));
    }
}
