/*
 * Tests of the number helpers on rules of text, date, business-field and serial segments, read
 * against the sample gl_voucher.
 */
package kd.bos.coderule.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.coderule.TestData;
import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * The tests read the sample voucher saved by TestData, whose booked date of 2026-12-16 gives the
 * sort item "202612".
 */
class CodeRuleSerialNumUtilTest {

    private static DynamicObject voucher;

    @BeforeAll
    static void makeVoucher() throws Exception {
        voucher = TestData.voucher();
    }

    /**
     * Builds a visible segment that pads with "0". With addstyle on, addChar pads on the left, so
     * a serial of 5 turns "42" into "00042". Constant segments carry their text in format.
     */
    private static CodeRuleEntryInfo entry(String type, int seq, String format, String valueAtribute, int length) {
        CodeRuleEntryInfo entry = new CodeRuleEntryInfo();
        entry.setAttributeType(type);
        entry.setSeq(seq);
        entry.setFormat(format);
        entry.setValueAtribute(valueAtribute);
        entry.setLength(length);
        entry.setAddchar("0");
        entry.setAddstyle(true);
        entry.setVisable(true);
        return entry;
    }

    /**
     * The fixed id "R1" shows up in the lock keys checked below.
     */
    private static CodeRuleInfo rule(boolean fillWithZero, boolean autoIncrLength, CodeRuleEntryInfo... entries) {
        CodeRuleInfo rule = new CodeRuleInfo();
        rule.setId("R1");
        rule.setName("凭证编码");
        rule.setFillWithZero(fillWithZero);
        rule.setAutoIncrLength(autoIncrLength);
        rule.setRuleEntry(List.of(entries));
        return rule;
    }

    /**
     * PZ, the voucher's booked month (a sort item), then a serial of 4.
     */
    private static CodeRuleInfo dateRule(boolean fillWithZero, boolean autoIncrLength) {
        // Marked as a sort item, so the booked month "202612" is reported as the sort item value.
        CodeRuleEntryInfo date = entry("2", 2, "yyyyMM", "bookeddate", 0);
        date.setIsSortItem(true);
        return rule(fillWithZero, autoIncrLength, entry("1", 1, "PZ", null, 0), date, entry("16", 3, null, null, 4));
    }

    /**
     * Returns only the serial part; "-1" means the number does not fit the rule.
     */
    private static String serial(CodeRuleInfo rule, String number) {
        return CodeRuleSerialNumUtil.getSerialNumberWithoutSplitSign(rule, voucher, number).getSerialNumber();
    }

    @Test
    void recoversTheSerialAfterTheRecordsDate() {
        // "PZ2026120042" splits into PZ, 202612 and 0042. The serial comes back padded, just as it
        // is written in the number.
        CodeRuleNumberDTO dto = CodeRuleSerialNumUtil.getSerialNumberWithoutSplitSign(dateRule(true, false), voucher, "PZ2026120042");
        assertEquals("0042", dto.getSerialNumber());
        assertEquals("202612", dto.getSortItemValue());
        assertEquals("202612", CodeRuleSerialNumUtil.getSortItemValue(dateRule(true, false), voucher, "PZ2026120042"));
    }

    @Test
    void serialsThatBreakTheLengthAndFillRulesGiveMinusOne() {
        // With fill-with-zero and a serial length of 4, the serial must be exactly four digits.
        // "042" is too short, "00a2" has a letter, "0000" is zero, and "PZ2026" has no serial at
        // all.
        assertEquals("-1", serial(dateRule(true, false), "PZ202612042"));
        assertEquals("-1", serial(dateRule(true, false), "PZ20261200a2"));
        assertEquals("-1", serial(dateRule(true, false), "PZ2026120000"));
        assertEquals("-1", serial(dateRule(true, false), "PZ2026"));
        // With auto-increase length, a longer serial such as "12345" is accepted, but "012345",
        // which is longer and starts with a zero, is not.
        assertEquals("12345", serial(dateRule(true, true), "PZ20261212345"));
        assertEquals("-1", serial(dateRule(true, true), "PZ202612012345"));
        // Without fill-with-zero, the serial is written unpadded: "42" is accepted, while "0042"
        // and the over-long "12345" are refused.
        assertEquals("42", serial(dateRule(false, false), "PZ20261242"));
        assertEquals("-1", serial(dateRule(false, false), "PZ2026120042"));
        assertEquals("-1", serial(dateRule(false, false), "PZ20261212345"));
    }

    @Test
    void dateRecycleParameterChecksTheTextBeforeTheSerial() {
        // By default the text before the serial is not compared, so QZ passes in place of PZ.
        assertEquals("0042", serial(dateRule(true, false), "QZ2026120042"));
        // With daterecycletype on, the prefix must match the rule. The finally block switches it
        // back off for the other tests.
        SystemParamServiceHelper.setBillParameter("gl_voucher", "daterecycletype", true);
        try {
            assertEquals("-1", serial(dateRule(true, false), "QZ2026120042"));
            assertEquals("0042", serial(dateRule(true, false), "PZ2026120042"));
        } finally {
            SystemParamServiceHelper.setBillParameter("gl_voucher", "daterecycletype", false);
        }
    }

    @Test
    void recoversTheSerialBetweenFixedTexts() {
        CodeRuleInfo rule = rule(true, false, entry("1", 1, "PO-", null, 0), entry("16", 2, null, null, 4), entry("1", 3, "-X", null, 0));
        // The serial is read from between the fixed texts "PO-" and "-X". Extra leading text, as
        // in "XPO-0005-X", gives "-1".
        assertEquals("0005", serial(rule, "PO-0005-X"));
        assertEquals("-1", serial(rule, "XPO-0005-X"));
        assertEquals("0005", CodeRuleSerialNumUtil.getRecycleNumber("PO-0005-X", "PO-", "-X", rule));
        // getRecycleNumber takes the prefix and suffix directly: a five-digit serial or a wrong
        // suffix gives "-1".
        assertEquals("-1", CodeRuleSerialNumUtil.getRecycleNumber("PO-00005-X", "PO-", "-X", rule));
        assertEquals("-1", CodeRuleSerialNumUtil.getRecycleNumber("PO-0005-X", "PO-", "-Y", rule));
    }

    @Test
    void formatStringPadsAndCutsOnlyFieldsInCutMode() {
        CodeRuleEntryInfo field = entry("8", 1, null, "billno", 7);
        field.setAttUsingMode("4");
        field.setAddchar("xy");
        // In mode "4" a field value is fitted to the length. "AB" is padded to 7 with repeats of
        // "xy", on the right while addstyle is on and on the left once it is off.
        assertEquals("ABxyxyx", CodeRuleSerialNumUtil.formatString(field, "AB"));
        field.setAddstyle(false);
        assertEquals("xxyxyAB", CodeRuleSerialNumUtil.formatString(field, "AB"));
        field.setLength(2);
        // When a value is too long, cutstyle off keeps the last characters ("CD") and cutstyle on
        // keeps the first ("AB"). Mode "1" leaves the value as it is.
        assertEquals("CD", CodeRuleSerialNumUtil.formatString(field, "ABCD"));
        field.setCutstyle(true);
        assertEquals("AB", CodeRuleSerialNumUtil.formatString(field, "ABCD"));
        field.setAttUsingMode("1");
        assertEquals("ABCD", CodeRuleSerialNumUtil.formatString(field, "ABCD"));
    }

    @Test
    void addCharPadsTheSerialOrRefusesAUsedUpOne() {
        CodeRuleEntryInfo seq = entry("16", 1, null, null, 5);
        // The third argument is the rule name that appears in errors. Passing false as the fourth
        // argument turns padding off, so "42" stays "42".
        assertEquals("00042", CodeRuleSerialNumUtil.addChar(seq, "42", "R"));
        assertEquals("42", CodeRuleSerialNumUtil.addChar(seq, "42", "R", false));
        seq.setAddstyle(false);
        seq.setAddchar(" ");
        assertEquals("42000", CodeRuleSerialNumUtil.addChar(seq, "42", "R"));
        // Passing true as the fifth argument accepts a serial longer than the length of 5; without
        // it, "123456" throws, and the message quotes the rule name.
        assertEquals("123456", CodeRuleSerialNumUtil.addChar(seq, "123456", "R", true, true));
        KDException usedUp = assertThrows(KDException.class, () -> CodeRuleSerialNumUtil.addChar(seq, "123456", "R"));
        assertTrue(usedUp.getMessage().contains("“R”"));
        // The example pads "7" to the serial's length of 4. A rule without a serial segment gives
        // "", and an example longer than the serial throws.
        assertEquals("0007", CodeRuleSerialNumUtil.generateExampleSerialNumber(dateRule(true, false), "7"));
        assertEquals("", CodeRuleSerialNumUtil.generateExampleSerialNumber(rule(true, false, entry("1", 1, "PZ", null, 0)), "7"));
        assertThrows(KDException.class, () -> CodeRuleSerialNumUtil.generateExampleSerialNumber(dateRule(true, false), "12345"));
    }

    @Test
    void randomCodeAndLockKey() {
        // The random code is made of upper-case hex digits; a length of 33 throws.
        assertTrue(CodeRuleSerialNumUtil.getRandomNumber(6).matches("[0-9A-F]{6}"));
        assertThrows(KDException.class, () -> CodeRuleSerialNumUtil.getRandomNumber(33));
        // The lock key is "bas/coderule/", then the rule id, then the given text. "A/B/" loses its
        // slashes, while "A/B" keeps them.
        assertEquals("bas/coderule/R1AB", CodeRuleSerialNumUtil.getDLockKey(dateRule(true, false), "A/B/"));
        assertEquals("bas/coderule/R1A/B", CodeRuleSerialNumUtil.getDLockKey(dateRule(true, false), "A/B"));
    }

    @Test
    void readsTheFieldsAndMainOrgOfARecord() {
        // Field paths are followed through referenced objects, as in org.number or
        // material.masterid.number. Dates come back as yyyyMMdd.
        assertEquals("1001", CodeRuleSerialNumUtil.getItemEntry(entry("8", 1, null, "org.number", 0), voucher));
        assertEquals("华南公司", CodeRuleSerialNumUtil.getItemEntry(entry("8", 1, null, "org.name", 0), voucher));
        assertEquals("M001", CodeRuleSerialNumUtil.getItemEntry(entry("8", 1, null, "material.masterid.number", 0), voucher));
        assertEquals("20261216", CodeRuleSerialNumUtil.getItemEntry(entry("8", 1, null, "bookeddate", 0), voucher));
        // A path deeper than the record's objects, or a null record, gives "" rather than
        // throwing.
        assertEquals("", CodeRuleSerialNumUtil.getItemEntry(entry("8", 1, null, "org.number.a.b", 0), voucher));
        assertEquals("", CodeRuleSerialNumUtil.getItemEntry(entry("8", 1, null, "org.number", 0), null));
        assertEquals("2026-12", CodeRuleSerialNumUtil.getDateEntry(entry("2", 1, "yyyy-MM", "bookeddate", 0), voucher));
        // The main org id is the voucher's org key as text. A material has no org, so it gives
        // null.
        assertEquals(String.valueOf(voucher.getDynamicObject("org").getPkValue()), CodeRuleSerialNumUtil.getMainOrgId(voucher));
        assertNull(CodeRuleSerialNumUtil.getMainOrgId(voucher.getDynamicObject("material")));
    }
}
