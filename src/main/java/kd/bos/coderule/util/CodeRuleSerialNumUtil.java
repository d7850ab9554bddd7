/*
 * Turns a code rule plus a business record into the text around a rule's serial segment, and
 * recovers that serial from an existing number. getValueStrings walks the rule entries in order
 * and yields three strings: a sort key, the visible text before the TYPE_SEQ entry and the visible
 * text after it. getSerialNumberWithoutSplitSign passes these to getRecycleNumber, which strips
 * that prefix and suffix from the number and checks the remaining digits against the sequence
 * entry's length and fill settings, returning "-1" on any mismatch. The other helpers read and
 * format entry values, pad new serials (addChar) and build the distributed-lock key; no state is
 * shared between calls apart from the logger.
 */
package kd.bos.coderule.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CodeRuleSerialNumUtil {
	/**
	 * Attribute-type codes compared as strings with CodeRuleEntryInfo.getAttributeType(); the
	 * switch in getValueStrings and the filter in formatString depend on these exact values.
	 */
	private static final String TYPE_FIX_TEXT = "1";
	private static final String TYPE_DATE_FIELD = "2";
	private static final String TYPE_ITEM_FIELD = "8";
	private static final String TYPE_SYSTEM_TIME_FIELD = "9";
	private static final String TYPE_RANDOM_NUMBER = "10";
	private static final String TYPE_SEQ = "16";
	private static final String TYPE_LIST_FIELD = "64";
	private static final String CHECK_CODE = "128";

	/**
	 * Compared with getAttUsingMode(); formatString pads or cuts a value only for entries whose
	 * mode equals this constant.
	 */
	private static final String ATT_USING_MODE_CUT = "4";

	private static final String ERRCODE_CODERULE = "ErrCode_CodeRule";

	/**
	 * Prefix put in front of every key returned by getDLockKey.
	 */
	private static final String BAS_CODERULE = "bas/coderule/";

	private static final Log logger = LogFactory.getLog(CodeRuleSerialNumUtil.class);

	/**
	 * Rebuilds the sort key, prefix and suffix from the rule and the record, then extracts the
	 * serial from number; the DTO carries that serial (or "-1") together with the sort key.
	 * dataInfo must be non-null, because its entity type name is read for the bill-parameter
	 * lookup.
	 */
	public static CodeRuleNumberDTO getSerialNumberWithoutSplitSign(CodeRuleInfo codeRuleInfo, DynamicObject dataInfo,
			String number) {
		String serialNumber = "-1";
		// number is passed in so that a CHECK_CODE entry can take its last character while the
		// prefix or suffix is rebuilt.
		String[] valueStrings = getValueStrings(codeRuleInfo, dataInfo, number);
		// 用于排序的字段
		String sortItemValue = getStringFromArray(valueStrings, 0);
		// 编号的前半段
		String beforeSNNumber = getStringFromArray(valueStrings, 1);
		// 编号后半段
		String afterSNNumber = getStringFromArray(valueStrings, 2);

		logger.info("[CodeRule]获取流水号编码规则：" + codeRuleInfo.getId() //
				+ "，依据：" + sortItemValue //
				+ "，编号前半段：" + beforeSNNumber //
				+ "，编号后半段：" + afterSNNumber);

		serialNumber = getRecycleNumber(number, beforeSNNumber, afterSNNumber, codeRuleInfo,
				dataInfo.getDataEntityType().getName());

		return new CodeRuleNumberDTO(serialNumber, sortItemValue);
	}

	/**
	 * getValueStrings always returns three elements, so indices 0 to 2 always yield an element and
	 * null appears only for a higher index.
	 */
	private static String getStringFromArray(String[] valueStrings, int index) {
		if (index < valueStrings.length) {
			return valueStrings[index];
		}
		return null;
	}

	/**
	 * 分割编码 流水号
	 */
	public static String getRecycleNumber(String number, String beforeSNNumber, String afterSNNumber,
			CodeRuleInfo codeRuleInfo, String entityNum) {
		// Log lines are collected here and written as one joined entry in the finally block, so
		// every return path, including the early "-1" returns, produces exactly one log record.
		List<String> logList = new ArrayList<>();
		try {
			logList.add("[CodeRule]resolve number：" + number + "，first half of number：" + beforeSNNumber
					+ "，last half of number：" + afterSNNumber);

			String serialNumber = "-1";
			boolean dateIsBefore = false;
			boolean dateIsAfter = false;
			// Both values are getSeq() of the first matching entry, or -1 when the rule has no
			// TYPE_SEQ or no TYPE_DATE_FIELD entry.
			int creIndex = getSerialNumberIndex(codeRuleInfo);
			int dateIndex = getDateIndex(codeRuleInfo);
			// 如果为null,则为"";
			beforeSNNumber = beforeSNNumber == null ? "" : beforeSNNumber;
			afterSNNumber = afterSNNumber == null ? "" : afterSNNumber;
			// The date-aware path runs only when the sequence entry's seq is above 0 and a date
			// entry exists; a sequence seq above the date seq means the date is in the prefix
			// (dateIsBefore), otherwise it is in the suffix.
			if (creIndex > 0 && dateIndex >= 0) {
				try {
					if (creIndex > dateIndex) {
						dateIsBefore = true;
					} else {
						dateIsAfter = true;
					}

					String modelNumber = null;
					// With the date in the prefix, the prefix text, which holds a freshly
					// formatted date, is not matched by content: number only has to be longer than
					// it. For a prefix of length 10 and a number of length 14, modelNumber is the
					// last four characters.
					if (dateIsBefore) {
						if (number.length() <= beforeSNNumber.length()) { // 防止数组越界
							return serialNumber;
						}
						modelNumber = number.substring(beforeSNNumber.length());
					}

					if (dateIsAfter) {
						if (number.length() <= afterSNNumber.length()) { // 防止数组越界
							return serialNumber;
						}
						modelNumber = number.substring(number.length() - afterSNNumber.length());
					}

					// 提前处理将异常数据
					if (!number.contains(modelNumber)) {
						return serialNumber;
					}

				} catch (StringIndexOutOfBoundsException e) {
					return serialNumber;
				}

				// 如果不勾选则不校验
				Optional<Object> daterecycletype = CodeRuleSystemParam.getBillParam(entityNum, "daterecycletype");
				if (daterecycletype.isPresent() && (Boolean) daterecycletype.get()) {
					// 再校验编码组成是否正确
					logList.add("[CodeRule] entityNum:" + entityNum);
					if (!CodeRuleNumberCheckUtil.checkNumberComponents(number, beforeSNNumber, afterSNNumber)) {
						return serialNumber;
					}
				}
			} else {
				// 编码格式校验，包含校验
				if (!CodeRuleNumberCheckUtil.checkNumberComponents(number, beforeSNNumber, afterSNNumber)) {
					return serialNumber;
				}
			}

			// 去掉反斜杠
			if (number.indexOf('\\') != -1) {
				number = number.replaceAll("\\\\", "");
			}
			if (beforeSNNumber.indexOf('\\') != -1) {
				beforeSNNumber = beforeSNNumber.replaceAll("\\\\", "");
			}
			if (afterSNNumber.indexOf('\\') != -1) {
				afterSNNumber = afterSNNumber.replaceAll("\\\\", "");
			}

			// Slicing keeps only the middle of number: for "PO-0005-X" with prefix "PO-" and
			// suffix "-X", dropping 3 leading characters gives "0005-X", and dropping 2 trailing
			// ones gives "0005".
			if (dateIsBefore || dateIsAfter) {
				try {
					if (dateIsBefore) {
						number = number.substring(beforeSNNumber.length());
						if (afterSNNumber.length() > 0) {
							number = number.substring(0, number.length() - afterSNNumber.length());
						}
					}

					if (dateIsAfter) {
						number = number.substring(0, number.length() - afterSNNumber.length());
						if (beforeSNNumber.length() > 0) {
							number = number.substring(beforeSNNumber.length());
						}
					}
				} catch (StringIndexOutOfBoundsException e) {
					return serialNumber;
				}
			} else {
				number = number.substring(beforeSNNumber.length());
				number = number.substring(0, number.length() - afterSNNumber.length());
			}

			logList.add("[CodeRule]number：" + number);

			// Every TYPE_SEQ entry checks the same extracted string, so a rule with several
			// sequence entries must satisfy each entry's length.
			for (int i = 0; i < codeRuleInfo.getRuleEntry().size(); i++) {
				if (TYPE_SEQ.equals(codeRuleInfo.getRuleEntry().get(i).getAttributeType())) {
					int length = codeRuleInfo.getRuleEntry().get(i).getLength();
					try {
						// parseLong rejects non-digit text and values beyond the long range, both
						// ending in "-1". longNumberLength drops leading zeros, so "0005" parses
						// to 5 with length 1.
						long longNumber = Long.parseLong(number);
						int longNumberLength = String.valueOf(longNumber).length();
						// With zero fill, a number longer than the configured length (allowed only
						// with auto increase) must have no leading zeros; otherwise its length
						// must equal the configured length exactly. For length 4, "0005" passes
						// and "005" fails; with auto increase, "12345" passes and "012345" fails.
						if (codeRuleInfo.isFillWithZero()) {
							boolean isCheckAutoIncrLength = codeRuleInfo.getAutoIncrLength() && number.length() > length;
							if (isCheckAutoIncrLength && number.length() != longNumberLength
									|| !isCheckAutoIncrLength && length != number.length()) {
								logList.add("[CodeRule]length：" + length + "，number：" + number + "，autoIncrLength：" + codeRuleInfo.getAutoIncrLength());
								return "-1";
							}
						} else {
							// 不0补位时，输入流水号长度不为转换后数值的长度、或长度超过限制但未开启自动升位，则返回-1
							if (number.length() != longNumberLength
									|| number.length() > length && !codeRuleInfo.getAutoIncrLength()) {
								logList.add("[CodeRule]number：" + number + "，longNumber：" + longNumber + "，autoIncrLength：" + codeRuleInfo.getAutoIncrLength());
								return "-1";
							}
						}
						// Rejects zero and negatives that got past the length checks, for example
						// "0000" (parsed to 0) or "-005" with zero fill at length 4 (parsed to
						// -5).
						if (longNumber < 1) {
							logList.add("[CodeRule]number：" + number + "，longNumber：" + longNumber);
							return "-1";
						}
					} catch (NumberFormatException e) {
						logList.add("[CodeRule] error number：" + number);
						return "-1";
					}
				}
			}

			// The result is the extracted serial text itself, with its leading zeros kept.
			return number;
		} finally {
			logger.info(String.join("\n", logList));
		}
	}

	/**
	 * 分割编码 流水号
	 */
	public static String getRecycleNumber(String number, String beforeSNNumber, String afterSNNumber,
										  CodeRuleInfo codeRuleInfo) {

		// Overload without an entity number: it never reads the daterecycletype parameter, it logs
		// each step directly, and in the digit check it has no test that the value is at least 1.
		String serialNumber = "-1";
		boolean dateIsBefore = false;
		boolean dateIsAfter = false;
		int creIndex = getSerialNumberIndex(codeRuleInfo);
		int dateIndex = getDateIndex(codeRuleInfo);
		if (creIndex > 0 && dateIndex >= 0) {
			try {
				if (creIndex > dateIndex) {
					dateIsBefore = true;
				} else {
					dateIsAfter = true;
				}

				if (dateIsBefore || dateIsAfter) {
					String modelnumber = null;
					if (dateIsBefore) {
						if (number.length() <= beforeSNNumber.length()) { // 防止数组越界
							return serialNumber;
						}
						modelnumber = number.substring(beforeSNNumber.length(), number.length());
					}

					if (dateIsAfter) {
						if (number.length() <= afterSNNumber.length()) { // 防止数组越界
							return serialNumber;
						}
						modelnumber = number.substring(number.length() - afterSNNumber.length(), number.length());
					}

					// 提前处理将异常数据
					int index = number.indexOf(modelnumber);
					if (index < 0) {
						return serialNumber;
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
				return serialNumber;
			}
			beforeSNNumber = beforeSNNumber == null ? "" : beforeSNNumber;
			afterSNNumber = afterSNNumber == null ? "" : afterSNNumber;
		} else {
			// 如果为null,则为"";
			beforeSNNumber = beforeSNNumber == null ? "" : beforeSNNumber;
			afterSNNumber = afterSNNumber == null ? "" : afterSNNumber;

			// indexOf only requires prefix and suffix to occur somewhere in number, not at its
			// start or end; an empty string gives index 0, so an empty prefix or suffix always
			// passes.
			int index = number.indexOf(beforeSNNumber);
			if (index < 0) {
				return serialNumber;
			}

			index = number.indexOf(afterSNNumber);
			if (index < 0) {
				return serialNumber;
			}
		}

		// 去掉反斜杠
		if (number.indexOf('\\') != -1) {
			number = number.replaceAll("\\\\", "");
		}
		if (beforeSNNumber.indexOf('\\') != -1) {
			beforeSNNumber = beforeSNNumber.replaceAll("\\\\", "");
		}
		if (afterSNNumber.indexOf('\\') != -1) {
			afterSNNumber = afterSNNumber.replaceAll("\\\\", "");
		}

		if (dateIsBefore || dateIsAfter) {
			try {
				if (dateIsBefore) {
					logger.info(
							"CodeRuleServiceImp: dateIsBefore: beforeSNNumber is:" + beforeSNNumber + " number is:" + number);
					number = number.substring(beforeSNNumber.length(), number.length());
					if (afterSNNumber != null && afterSNNumber.length() > 0) {
						logger.info("CodeRuleServiceImp: number is:" + number + " afterSNNumber is:" + afterSNNumber);
						number = number.substring(0, number.length() - afterSNNumber.length());
					}
				}

				if (dateIsAfter) {
					logger.info("CodeRuleServiceImp: dateIsAfter: number is:" + number + " afterSNNumber is:"
							+ afterSNNumber);
					number = number.substring(0, number.length() - afterSNNumber.length());
					if (beforeSNNumber != null && beforeSNNumber.length() > 0) {
						logger.info("CodeRuleServiceImp: number is:" + number + " beforeSNNumber is:" + beforeSNNumber);
						number = number.substring(beforeSNNumber.length());
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
				return serialNumber;
			}
		} else {
			logger.info("CodeRuleServiceImp: else beforeSNNumber is:" + beforeSNNumber);
			number = number.substring(beforeSNNumber.length());
			logger.info("CodeRuleServiceImp: else number is: " + number + " else afterSNNumber is:" + afterSNNumber);
			number = number.substring(0, number.length() - afterSNNumber.length());
		}

		for (int i = 0; i < codeRuleInfo.getRuleEntry().size(); i++) {
			if (TYPE_SEQ.equals(codeRuleInfo.getRuleEntry().get(i).getAttributeType())) {
				int length = codeRuleInfo.getRuleEntry().get(i).getLength();
				try {
					long longNumber = Long.parseLong(number);
					int longNumberLength = String.valueOf(longNumber).length();
					if (codeRuleInfo.isFillWithZero()) {
						boolean isCheckAutoIncrLength = codeRuleInfo.getAutoIncrLength() && number.length() > length;
						if (isCheckAutoIncrLength && number.length() != longNumberLength
								|| !isCheckAutoIncrLength && length != number.length()) {
							logger.info("[CodeRule.getRecycleNumber]流水号不符合编码规则流水号长度："
									+ length + "，流水号：" + number + "，自动补位：" + codeRuleInfo.getAutoIncrLength());
							return "-1";
						}
					} else {
						// 流水号不符合编码规则流水号格式
						if (!(number.length() == longNumberLength
								&& (number.length() <= length || codeRuleInfo.getAutoIncrLength()))) {
							logger.info("[CodeRule.getRecycleNumber]编码规则已关闭用0补位，流水号格式不符合："
									+ number + "，转换后流水号：" + longNumber + "，自动补位：" + codeRuleInfo.getAutoIncrLength());
							return "-1";
						}
					}
				} catch (NumberFormatException e) {
					logger.info("getRecycleNumber.NumberFormatException:number -> " + number);
					return "-1";
				}
			}
		}

		return number;
	}

	/**
	 * 判断规则实体，流水号的位置
	 */
	private static int getSerialNumberIndex(CodeRuleInfo codeRuleInfo) {
		// Returns the entry's getSeq() value rather than the loop position; only the first
		// TYPE_SEQ entry counts.
		int index = -1;
		for (CodeRuleEntryInfo entry : codeRuleInfo.getRuleEntry()) {
			if (TYPE_SEQ.equals(entry.getAttributeType())) {
				index = entry.getSeq();
				return index;
			}
		}
		return index;
	}

	/**
	 * 判断规则实体，时间的位置
	 */
	private static int getDateIndex(CodeRuleInfo codeRuleInfo) {
		// Same lookup as getSerialNumberIndex, for the first TYPE_DATE_FIELD entry.
		int index = -1;
		for (CodeRuleEntryInfo entry : codeRuleInfo.getRuleEntry()) {
			if (TYPE_DATE_FIELD.equals(entry.getAttributeType())) {
				index = entry.getSeq();
				return index;
			}
		}
		return index;
	}

	/**
	 * 获取排序字段值
	 */
	public static String getSortItemValue(CodeRuleInfo codeRuleInfo, DynamicObject dataInfo, String number) {
		// Builds all three strings but returns only the sort key; the prefix and suffix are
		// discarded.
		String[] valueStrings = getValueStrings(codeRuleInfo, dataInfo, number);
		return getStringFromArray(valueStrings, 0);
	}

	/**
	 * 获取依据 前半段值 后半段值
	 */
	private static String[] getValueStrings(CodeRuleInfo codeRuleInfo, DynamicObject dataInfo, String number) {
		// Accumulators for the sort key and for the visible text before and after the TYPE_SEQ
		// entry; each entry is visited once, in rule order.
		StringBuilder sortValue = new StringBuilder();//排序字段
		StringBuilder sbCodeRuleBefore = new StringBuilder();//编码规则编号的前半段
		StringBuilder sbCodeRuleAfter = new StringBuilder();//编码规则编号的后半段
		// Flipped to false when the TYPE_SEQ entry is reached. The split sign is appended before
		// the switch, so the sequence entry's own split sign still goes into the prefix and later
		// entries go into the suffix.
		boolean before = true;

		String entryValue = "";
		for (CodeRuleEntryInfo codeRuleEntry : codeRuleInfo.getRuleEntry()) {

			boolean isVisable = codeRuleEntry.getVisable();
			// Side effect: every entry of the passed rule gets its parent rule attached.
			codeRuleEntry.setCodeRuleInfo(codeRuleInfo);
			// 分隔符
			if (isVisable) {
				if (before) {
					if (codeRuleEntry.getIsSplitSign()) {
						sbCodeRuleBefore.append(codeRuleEntry.getSplitSign());
					}
				} else if (codeRuleEntry.getIsSplitSign()) {
					sbCodeRuleAfter.append(codeRuleEntry.getSplitSign());
				}
			}

			entryValue = "";
			// TYPE_LIST_FIELD, TYPE_RANDOM_NUMBER and any unknown type fall through to the default
			// and contribute an empty string.
			switch (codeRuleEntry.getAttributeType()) {
			case TYPE_FIX_TEXT:
				entryValue = codeRuleEntry.getFormat();
				break;
			case TYPE_SYSTEM_TIME_FIELD:
				entryValue = getSystemDateEntry(codeRuleEntry);
				break;
			case TYPE_SEQ:
				entryValue = ""; // 流水号不参与排序，其后的条目属于编号后半段
				before = false;
				break;
			case TYPE_DATE_FIELD:
				entryValue = getDateEntry(codeRuleEntry, dataInfo);
				break;
			case TYPE_ITEM_FIELD:
				entryValue = getItemEntry(codeRuleEntry, dataInfo);
				break;
			// A blank number leaves the check-code value empty.
			case CHECK_CODE:// 校验码取编号最后一位
				if (StringUtils.isNotBlank(number)) {
					entryValue = number.substring(number.length() - 1);
				}
				break;
			case TYPE_LIST_FIELD:
			default:
				break;
			}

			// Only entries that pass the type and mode filter in formatString are padded or cut;
			// all other values come back unchanged.
			entryValue = formatString(codeRuleEntry, entryValue);

			// Sort items are collected whether or not the entry is visible, each followed by
			// "_split_": the values "A" and "B" give "A_split_B_split_", which is trimmed to
			// "A_split_B" below.
			if (!TYPE_SEQ.equals(codeRuleEntry.getAttributeType())) {
				if (codeRuleEntry.getIsSortItem()) {
					sortValue.append(entryValue);
					sortValue.append("_split_");
				}
			}

			// Invisible entries can still shape the sort key but never appear in the prefix or
			// suffix.
			if (isVisable) {
				if (before) {
					sbCodeRuleBefore.append(entryValue);
				} else {
					sbCodeRuleAfter.append(entryValue);
				}
			}

		}

		String sortValueItem = sortValue.toString();
		// Removes only the final separator; a rule with no sort items yields an empty string.
		if (sortValueItem.endsWith("_split_")) {
			sortValueItem = sortValueItem.substring(0, sortValueItem.lastIndexOf("_split_"));
		}

		// 返回排序字段、前半段、后半段
		return new String[] { sortValueItem, sbCodeRuleBefore.toString(), sbCodeRuleAfter.toString() };
	}

	/**
	 * 获取格式化日期，取不到业务日期时使用系统时间
	 */
	public static String getDateEntry(CodeRuleEntryInfo codeRuleEntry, DynamicObject dataInfo) {
		// The entry's format is used as the SimpleDateFormat pattern; an invalid pattern throws in
		// the constructor, before the try.
		String dateTimeFormat = codeRuleEntry.getFormat();
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
		try {
			// getDate returns a millisecond string or null; Long.valueOf(null) throws
			// NumberFormatException, which is caught, so a missing or non-date field falls back to
			// the current time.
			String date = getDate(codeRuleEntry, dataInfo);
			return formatter.format(Long.valueOf(date));
		} catch (Exception e) {
			logger.info("[编码规则]传入的业务日期有误, 检查是否正确传入. " + e.getMessage());
			return formatter.format(new Date());
		}
	}

	/**
	 * 获取格式化的系统日期
	 */
	public static String getSystemDateEntry(CodeRuleEntryInfo codeRuleEntry) {
		// Always formats the current time; the record plays no part.
		String dateTimeFormat = codeRuleEntry.getFormat();
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
		return formatter.format(new Date());
	}

	/**
	 * 获取随机码
	 */
	public static String getRandomNumber(int length) {
		// Any failure while building the random string is logged and rethrown as a KDException
		// with ERRCODE_CODERULE.
		try {
			return getSimpleRandomString(length);
		} catch (Exception e) {
			logger.info("[CodeRuleUtil][getRandomNumber]随机码生成异常");
			throw new KDException(new ErrorCode(ERRCODE_CODERULE, e.getMessage()));
		}
	}

	/**
	 * 获取随机码
	 */
	private static String getSimpleRandomString(int length) {
		// 将UUID 转换成字符串
		String str = UUID.randomUUID().toString().replaceAll("-", "");
		// 获取自定义长度的字符串
		str = str.substring(0, length).toUpperCase();
		// The result is uppercase hex from a random UUID with its dashes removed, so it has at
		// most 32 characters; a length above 32 or below 0 makes substring throw, and
		// getRandomNumber wraps that exception.
		return str;
	}

	/**
	 * 获取日期字段的毫秒值
	 */
	private static String getDate(CodeRuleEntryInfo codeRuleEntry, DynamicObject dataInfo) {
		// The value attribute is a dotted path of one to three field keys, split with an escaped
		// regex dot; each level is read through getAttributeObject.
		String propertyName = codeRuleEntry.getValueAtribute();
		if (propertyName.contains(".")) {
			String[] splitFields = codeRuleEntry.getValueAtribute().split("\\.");
			String baseDataName = splitFields[0];// 上层基础资料字段

			Object baseDataInfoObj = getAttributeObject(dataInfo, baseDataName);
			if (!(baseDataInfoObj instanceof DynamicObject)) {
				return null;
			}
			DynamicObject baseDataInfo = (DynamicObject) baseDataInfoObj;
			String baseDataString = null;
			String subBasedataName = splitFields[1];// 下层基础资料字段 如申
										// 请人（基础资料）/客户名称（文本）

			// 名称是区域设置属性，需要单独取值。
			if ("name".equals(subBasedataName)) {
				ILocaleString name = (ILocaleString) baseDataInfo.get(subBasedataName);
				baseDataString = name.get(Lang.get().toString());
			} else {
				Object subBaseDataInfoObj = getAttributeObject(baseDataInfo, subBasedataName);
				// A third segment is read from the second-level object, which must be a
				// DynamicObject, or null is returned.
				if (splitFields.length == 3) {// 考虑有三级属性的场景
					if (!(subBaseDataInfoObj instanceof DynamicObject)) {
						return null;
					}
					DynamicObject subBaseDataInfo = (DynamicObject) subBaseDataInfoObj;
					subBaseDataInfoObj = getAttributeObject(subBaseDataInfo, splitFields[2]);
				}
				if (!(subBaseDataInfoObj instanceof Date)) {
					logger.info("CodeRuleUtil[subBaseDataInfoObj]基础资料类型为空,或获取到的不是日期对象");
					return null;
				}

				Date date = (Date) subBaseDataInfoObj;
				// Milliseconds are returned as a decimal string, which getDateEntry parses back
				// with Long.valueOf.
				baseDataString = String.valueOf(date.getTime());
			}

			return baseDataString;
		} else {
			Object baseDataObj = getAttributeObject(dataInfo, propertyName);
			if (!(baseDataObj instanceof Date)) {
				logger.info("CodeRuleUtil[baseDataObj]基础资料类型为空,或获取到的不是日期对象");
				return null;
			}
			Date date = (Date) baseDataObj;
			return String.valueOf(date.getTime());
		}

	}

	/**
	 * 获取依据字段
	 */
	public static String getItemEntry(CodeRuleEntryInfo codeRuleEntry, DynamicObject dataInfo) {
		// Returns "" for a null record, a null value or any exception. The catch below also
		// catches the KDException thrown for paths of four or more segments, so the caller gets ""
		// in that case as well.
		if (dataInfo == null) {
			return "";
		}
		String baseDataString = null;
		Object baseDataObj = null;
		String valueAttribute = codeRuleEntry.getValueAtribute();// 基础资料字段 如申请人（基础资料）
		// 返回格式：多语言：当前语言的文本 日期类型：yyyyMMdd 其他：文本值
		try {
			String[] arrAttributeKey = valueAttribute.split("\\.");
			if (arrAttributeKey.length == 1) {
				baseDataObj = getAttributeObject(dataInfo, valueAttribute);
				baseDataString = getFieldFormatValue(baseDataObj);
			} else if (arrAttributeKey.length == 2) {
				// 上层字段值不是对象时，按基础资料属性加载对应实体取值
				String baseDataName = arrAttributeKey[0];
				baseDataObj = getAttributeObject(dataInfo, baseDataName);
				if (baseDataObj == null) {
					return "";
				}

				Object attributeValue = null;
				if (baseDataObj instanceof DynamicObject) {
					DynamicObject subBaseDataInfo = (DynamicObject) baseDataObj;// 基础资料下层属性
					Object subBaseDataObj = getAttributeObject(subBaseDataInfo, arrAttributeKey[1]);
					attributeValue = subBaseDataObj;
				} else {
					IDataEntityProperty baseDataProp = dataInfo.getDataEntityType().getProperties().get(baseDataName);
					if (baseDataProp instanceof BasedataProp) {
						String entityNum = ((BasedataProp) baseDataProp).getBaseEntityId();
						DynamicObject dot = BusinessDataServiceHelper.loadSingle(baseDataObj, entityNum, arrAttributeKey[1]);
						attributeValue = dot.get(arrAttributeKey[1]);
					} else {
						return "";
					}
				}
				baseDataString = getFieldFormatValue(attributeValue);
			} else if (arrAttributeKey.length == 3) {
				Object attributeObject = getAttributeObject(dataInfo, arrAttributeKey[0]);
				if (!(attributeObject instanceof DynamicObject)) {
					return "";
				}
				DynamicObject attributeDynamicObject = (DynamicObject) attributeObject;
				attributeObject = getAttributeObject(attributeDynamicObject, arrAttributeKey[1]);
				if (!(attributeObject instanceof DynamicObject)) {
					return "";
				}
				attributeDynamicObject = (DynamicObject) attributeObject;
				Object attributeValue = getAttributeObject(attributeDynamicObject, arrAttributeKey[2]);
				baseDataString = getFieldFormatValue(attributeValue);
			} else {
				throw new KDException(new ErrorCode(ERRCODE_CODERULE,
						ResManager.loadKDString("编码规则业务对象字段编码段编码来源格式不正确。", "CodeRuleSerialNumUtil_0", "bos-coderule")));
			}
		} catch (Exception e) {
			logger.error("getItemEntry 发生异常:", e);
		}
		if (baseDataString == null) {
			return "";
		}
		return baseDataString;
	}

	/**
	 * Null stays null (callers turn it into ""), locale strings give the current-language text,
	 * dates give yyyyMMdd, and everything else gives toString().
	 */
	private static String getFieldFormatValue(Object subAttributeObject) {
		String baseDataString = null;
		if (subAttributeObject != null) {
			if (subAttributeObject instanceof ILocaleString) {
				ILocaleString name = (ILocaleString) subAttributeObject;
				baseDataString = name.get(Lang.get().toString());
			} else if (subAttributeObject instanceof Date) {
				Date date = (Date) subAttributeObject;
				// 日期固定转换成yyyymmdd格式
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				baseDataString = sdf.format(date);
			} else {
				baseDataString = subAttributeObject.toString();
			}
		}
		return baseDataString;
	}

	/**
	 * 按规则条目的长度、补位位置、补位符号补齐或截取字符串
	 *
	 * @param codeRuleEntry 编码规则条目
	 * @param initStr 初始的字符串值
	 * @return 返回处理后的字符串
	 */
	public static String formatString(CodeRuleEntryInfo codeRuleEntry, String initStr) {
		// 固定文本、日期字段、流水号、校验码、系统时间、随机数，或未使用截取模式时，不进行处理直接返回
		if (!((!TYPE_FIX_TEXT.equals(codeRuleEntry.getAttributeType()))// 固定文本
				&& (!TYPE_DATE_FIELD.equals(codeRuleEntry.getAttributeType()))// 日期
				&& (!TYPE_SEQ.equals(codeRuleEntry.getAttributeType()))// 流水号
				&& (!CHECK_CODE.equals(codeRuleEntry.getAttributeType()))// 校验码
				&& (!TYPE_SYSTEM_TIME_FIELD.equals(codeRuleEntry.getAttributeType()))// 系统时间
				&& (!TYPE_RANDOM_NUMBER.equals(codeRuleEntry.getAttributeType())) // 随机数
				&& ATT_USING_MODE_CUT.equals(codeRuleEntry.getAttUsingMode()))) {
			// Reached for fixed text, dates, sequence, check code, system time and random entries,
			// and for any entry whose mode is not ATT_USING_MODE_CUT; only field-based entries in
			// cut mode go on to be padded or cut.
			return initStr;
		}

		// Null and whitespace-only input both become "", so a field of blanks can be fully
		// replaced by padding.
		if (StringUtils.isBlank(initStr)) {
			initStr = "";
		}
		// A length of zero or less turns off both padding and cutting, and padding needs a
		// non-empty addchar.
		if (codeRuleEntry.getLength() > 0 && codeRuleEntry.getLength() > initStr.length()) {
			if ((codeRuleEntry.getAddchar() != null) && (codeRuleEntry.getAddchar().length() > 0)) {
				int fillNumber = codeRuleEntry.getLength() - initStr.length();
				int fillSignLength;
				// Here a true getAddstyle appends after the value. Example with length 7, "AB" and
				// addchar "xy": 5 missing characters give two full copies, "ABxyxy", and the
				// remainder of 1 adds "x", giving "ABxyxyx".
				if (codeRuleEntry.getAddstyle()) {
					fillSignLength = codeRuleEntry.getAddchar().length();
					StringBuilder sbInitStr = new StringBuilder(initStr);
					for (int i = 0; i < fillNumber / fillSignLength; i++) {
						sbInitStr.append(codeRuleEntry.getAddchar());
					}
					initStr = sbInitStr.toString();
					if (fillNumber % fillSignLength > 0) {
						initStr += codeRuleEntry.getAddchar().substring(0, fillNumber % fillSignLength);
					}
				} else {
					// Full copies are put in front and the partial copy goes outermost: the same
					// inputs give "xyxyAB" and then "xxyxyAB".
					fillSignLength = codeRuleEntry.getAddchar().length();
					StringBuilder sbInitStr = new StringBuilder(fillNumber);
					for (int i = 0; i < fillNumber / fillSignLength; i++) {
						sbInitStr.append(codeRuleEntry.getAddchar());
					}
					initStr = sbInitStr.append(initStr).toString();
					if (fillNumber % fillSignLength > 0) {
						initStr = codeRuleEntry.getAddchar().substring(0, fillNumber % fillSignLength) + initStr;
					}
				}
			}
		} else if (codeRuleEntry.getLength() > 0 && codeRuleEntry.getLength() < initStr.length()) {
			if ((codeRuleEntry.getAddchar() != null) && (codeRuleEntry.getAddchar().length() > 0)) {
				if (codeRuleEntry.getCutstyle()) {
					initStr = initStr.substring(0, codeRuleEntry.getLength());
				} else {
					initStr = initStr.substring(initStr.length() - codeRuleEntry.getLength(), initStr.length());
				}
			}
		}
		return initStr;
	}

	/**
	 * 获取单据体对象属性值
	 */
	public static Object getAttributeObject(DynamicObject dataInfo, String basedataFieldKey) {
		// A key that the entity type does not declare causes the record to be reloaded by its
		// primary key with only that field selected, which means one query per call; a declared
		// key is read from memory. Exceptions propagate to callers such as getItemEntry and
		// getDateEntry, which catch them.
		if (dataInfo == null) {
			return null;
		} else {
			String entityNum = dataInfo.getDataEntityType().getName();

			Object attribute = null;

			if (dataInfo.getDataEntityType().getProperties().get(basedataFieldKey) == null) {
				DynamicObject dot = BusinessDataServiceHelper.loadSingle(dataInfo.getPkValue(), entityNum, basedataFieldKey);
				attribute = dot.get(basedataFieldKey);
			} else if (dataInfo.get(basedataFieldKey) != null) {
				attribute = dataInfo.get(basedataFieldKey);
			}

			return attribute;
		}
	}

	/**
	 * 在需要补位的地方一次性补齐字符
	 *
	 * @param codeRuleEntry 编码条目
	 * @param serialNumber  当前流水号
	 * @return 补齐后的流水号
	 */
	public static String addChar(CodeRuleEntryInfo codeRuleEntry, String serialNumber, String name) {
		// Defaults to filling and to no automatic length increase.
		return addChar(codeRuleEntry, serialNumber, name, true);
	}

	/**
	 * 在需要补位的地方一次性补齐字符
	 *
	 * @param codeRuleEntry 编码条目
	 * @param serialNumber 当前流水号
	 * @param isFillWithZero 自动补齐
	 * @return 补齐后的流水号
	 */
	public static String addChar(CodeRuleEntryInfo codeRuleEntry, String serialNumber, String name, boolean isFillWithZero) {
		return addChar(codeRuleEntry, serialNumber, name, isFillWithZero, false);
	}

	public static String addChar(CodeRuleEntryInfo codeRuleEntry, String serialNumber, String name, boolean isFillWithZero, boolean isAutoIncrLength) {
		// A serial longer than the configured length throws a KDException that names the rule,
		// unless isAutoIncrLength is set, in which case it is returned as is.
		int addLength = codeRuleEntry.getLength() - serialNumber.length();
		if (addLength < 0 && !isAutoIncrLength) {
			throw new KDException(new ErrorCode(ERRCODE_CODERULE, String.format(ResManager.loadKDString("当前规则“%s”的流水号已经用完，请前往“编码规则”修改流水号长度或者开启流水号的“超过设置长度时自动升位”参数。","CodeRuleSerialNumUtil_1","bos-coderule"), name)));
		}
		// One copy of addchar is added per missing position, and a whitespace-only addchar becomes
		// "0": for length 5, serial "42" and addchar "0", the result is "00042".
		if (addLength > 0 && isFillWithZero) {
			String addChar = codeRuleEntry.getAddchar().trim().length() == 0 ? "0" : codeRuleEntry.getAddchar();
			StringBuilder sb = new StringBuilder();
			// 前置
			if (codeRuleEntry.getAddstyle()) {
				for (int i = 0; i < addLength; i++) {
					sb.append(addChar);
				}
				sb.append(serialNumber);
			} else {
				// 后置
				sb.append(serialNumber);
				for (int i = 0; i < addLength; i++) {
					sb.append(addChar);
				}
			}
			return sb.toString();
		} else {
			return serialNumber;
		}
	}

	// 生成示例编号
	public static String generateExampleSerialNumber(CodeRuleInfo codeRuleInfo, String serialNumber) {
		// Returns "" for a null rule or for a rule without a sequence entry; otherwise it pads the
		// serial for the first entry whose type matches CodeRuleEntryTypeEnum.TYPE_SEQ, using the
		// rule's own fill and auto-increase flags.
		String exampleSerialNumber = "";
		if (null == codeRuleInfo) {
			return exampleSerialNumber;
		}
		for (CodeRuleEntryInfo codeRuleEntryInfo : codeRuleInfo.getRuleEntry()) {
			if (CodeRuleEntryTypeEnum.TYPE_SEQ.getTypeStr().equals(codeRuleEntryInfo.getAttributeType())) {
				return addChar(codeRuleEntryInfo, serialNumber, codeRuleInfo.getName(), codeRuleInfo.isFillWithZero(), codeRuleInfo.isAutoIncrLength());
			}
		}
		return exampleSerialNumber;
	}

	/**
	 * 并发操作分布式锁的 key
	 */
	public static String getDLockKey(CodeRuleInfo codeRuleInfo, String sortItemValue) {
		// The key is the rule id followed by the sort value, because seqSegmentEntryID is always
		// empty.
		String codeRuleID = codeRuleInfo.getId();
		String seqSegmentEntryID = "";
		String key = (codeRuleID + seqSegmentEntryID + sortItemValue).intern();
		String dLockKey = key;
		// A trailing slash removes every slash, not only the last one: id "R1" with sort value
		// "A/B/" becomes "R1AB" and then "bas/coderule/R1AB". A key with slashes that does not end
		// in one keeps them.
		if (dLockKey.endsWith("/")) {
			dLockKey = dLockKey.replace("/", "").intern();
		}
		dLockKey = BAS_CODERULE + dLockKey;

		return dLockKey;
	}

	public static String fillSortItem(String sortItem) {
		// Removes one trailing "_split_", matching the trim in getValueStrings: "A_split_" becomes
		// "A".
		String newSortItem = sortItem;
		if (sortItem.endsWith("_split_")) {
			newSortItem = sortItem.substring(0, sortItem.lastIndexOf("_split_"));
		}
		return newSortItem;
	}

	public static String getMainOrgId(DynamicObject obj) {
		String orgId = null;
		// Only bill entity types with a declared main-org field give a result; an object value
		// gives its primary key as a string, a Long gives itself, and any other type, a missing
		// value or a logged exception gives null.
		IDataEntityType dataEntityType = obj.getDataEntityType();
		if (dataEntityType instanceof BillEntityType) {
			String mainOrg = ((BillEntityType) dataEntityType).getMainOrg(); // 获取主核算组织字段名
			if (mainOrg == null) {
				return orgId;
			}
			try {
				Object orgObj = obj.get(mainOrg);
				if (orgObj != null) {
					// 主核算组织字段可能是对象或主键值
					if (orgObj instanceof DynamicObject) {
						orgId = String.valueOf(((DynamicObject) orgObj).getPkValue());
					} else if (orgObj instanceof Long) {
						orgId = String.valueOf(orgObj);
					} else {
						return orgId;
					}
				}
			} catch (Exception e) {
				logger.info(e.getMessage());
			}
		}
		return orgId;
	}

	public void testJUnit() {
	}

}
