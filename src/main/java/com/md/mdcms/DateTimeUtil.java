package com.md.mdcms;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Text;

/**
 * Dates and times between the server's internal form and the session's external form. Internal
 * dates are yyyyMMdd ("0" or empty for no date), internal times are digits HHmmss (HHmm or
 * HHmmsshh for fields of length 4 or 8). The external date follows the session's date format,
 * e.g. DD.MM.YYYY, MM/DD/YYYY or YYYY-MM-DD; the external time joins the two-digit parts with the
 * session's time separator, e.g. 14:05:09.
 */
public class DateTimeUtil {

	private static final String DATE_INTERN = "yyyyMMdd";

	private static final String TIME_INTERN = "HHmmss";

	/**
	 * Form of timestamps shown in lists (TIMSTP) and messages: 10 characters of date, a blank,
	 * then the time.
	 */
	private static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Length of HHmmss, used when a field gives no positive length.
	 */
	private static final int FULL_TIME_LENGTH = 6;

	private final Integer sessionId;

	public DateTimeUtil(Integer sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The session's date format as the server gives it, e.g. "DD.MM.YYYY".
	 */
	public String getSessionDateFormat() {
		return MdStore.getDateFormat(sessionId);
	}

	/**
	 * The session's date format as a SimpleDateFormat pattern, e.g. "dd.MM.yyyy".
	 */
	public String getDateFormat() {
		return MdStore.getCalendarDateFormat(sessionId);
	}

	/**
	 * The first character of the session's date format that is not a letter, e.g. ".".
	 */
	public String getDateSeparator() {
		for (char c : getSessionDateFormat().toCharArray()) {
			if (!Character.isLetter(c)) {
				return String.valueOf(c);
			}
		}
		// Empty when every character of the format is a letter.
		return "";
	}

	public String getTimeSeparator() {
		return MdStore.getTimeSeparator(sessionId);
	}

	/**
	 * For each part of the external date, 0 for day, 1 for month and 2 for year; DD.MM.YYYY gives
	 * {0, 1, 2}, MM/DD/YYYY gives {1, 0, 2}.
	 */
	public int[] getDateIndex() {
		String[] parts = getSessionDateFormat().split(Pattern.quote(getDateSeparator()));
		int[] dateIndex = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Only the first letter of each part counts, in any case, e.g. "YYYY" gives 2. A part
			// that starts with another letter gives -1.
			dateIndex[i] = "DMY".indexOf(Character.toUpperCase(parts[i].charAt(0)));
		}
		return dateIndex;
	}

	/**
	 * yyyyMMdd to the session's format. Empty, "0" and values that are not an internal date are
	 * returned unchanged ("0" as empty).
	 */
	public static String convertDateToExtern(String dateIntern, Integer sessionId) {
		// "0" is the internal value for no date.
		if (dateIntern == null || "0".equals(dateIntern)) {
			return "";
		}
		// Anything that is not exactly eight digits passes through, so text that is already
		// external is not converted twice.
		if (dateIntern.length() != DATE_INTERN.length() || !StringUtils.isNumeric(dateIntern)) {
			return dateIntern;
		}
		DateTimeUtil dateTimeUtil = new DateTimeUtil(sessionId);
		// Slots follow the codes of getDateIndex: 0 day, 1 month, 2 year. For example, "20240115"
		// with DD.MM.YYYY gives "15.01.2024".
		String[] dayMonthYear = { dateIntern.substring(6, 8), dateIntern.substring(4, 6), dateIntern.substring(0, 4) };
		StringBuilder sb = new StringBuilder();
		for (int index : dateTimeUtil.getDateIndex()) {
			if (sb.length() > 0) {
				sb.append(dateTimeUtil.getDateSeparator());
			}
			sb.append(dayMonthYear[index]);
		}
		return sb.toString();
	}

	/**
	 * A date in the session's format to yyyyMMdd; day and month may have one digit. Values that do
	 * not have three parts are returned unchanged.
	 */
	public static String convertDateToIntern(String dateExtern, Integer sessionId) {
		DateTimeUtil dateTimeUtil = new DateTimeUtil(sessionId);
		String[] parts = dateExtern.trim().split(Pattern.quote(dateTimeUtil.getDateSeparator()));
		int[] dateIndex = dateTimeUtil.getDateIndex();
		// The typed text and the session format must both have three parts. Otherwise the slots
		// below cannot be filled.
		if (parts.length != 3 || dateIndex.length != 3) {
			return dateExtern;
		}
		String[] dayMonthYear = new String[3];
		for (int i = 0; i < 3; i++) {
			// Places each typed part by its code. For example, "1/5/2024" with MM/DD/YYYY gives
			// day 5, month 1 and year 2024.
			dayMonthYear[dateIndex[i]] = parts[i];
		}
		// Only day and month are padded; the year is taken as typed, so "1/5/24" gives "240105".
		return dayMonthYear[2] + StringUtils.leftPad(dayMonthYear[1], 2, '0') + StringUtils.leftPad(dayMonthYear[0], 2, '0');
	}

	/**
	 * A date in year-month-day order with any separators, e.g. "2024-01-15", to yyyyMMdd.
	 */
	public static String convertDateToInternSimple(String date) {
		// Only removes non-digits; the order of the parts and the number of digits are not
		// checked.
		return date.replaceAll("\\D", "");
	}

	/**
	 * The internal date of the text in the session's format as a number, 0 when the text is
	 * empty or not a date.
	 */
	public static int getDateInternFromText(Text text, Integer sessionId) {
		try {
			// Text that is not converted keeps its separators or letters and fails to parse, which
			// gives 0.
			return Integer.parseInt(convertDateToIntern(text.getText(), sessionId));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Pads an internal time with leading zeros to HHmmss, e.g. "93015" to "093015"; empty stays
	 * empty.
	 */
	public static String toFullTime(String timeIntern) {
		return StringUtils.isEmpty(timeIntern) ? timeIntern : StringUtils.leftPad(timeIntern, FULL_TIME_LENGTH, '0');
	}

	public static String convertTimeToExtern(String timeIntern, Integer sessionId) {
		return convertTimeToExtern(timeIntern, FULL_TIME_LENGTH, sessionId);
	}

	/**
	 * The field's internal value as external time, with as many parts as the field's length
	 * holds (HH:mm for length 4).
	 */
	public static String convertTimeToExtern(Field field, Integer sessionId) {
		// A length of zero or less falls back to six digits.
		return convertTimeToExtern(field.getValue(), field.getLength() > 0 ? field.getLength() : FULL_TIME_LENGTH, sessionId);
	}

	/**
	 * Pads the internal time with leading zeros to the length and joins its two-digit parts with
	 * the session's time separator; empty stays empty.
	 */
	private static String convertTimeToExtern(String timeIntern, int length, Integer sessionId) {
		if (StringUtils.isEmpty(timeIntern)) {
			return "";
		}
		// leftPad only lengthens, so a longer value is kept whole. For example, "930" with length
		// 4 gives "0930", then "09:30".
		String time = StringUtils.leftPad(timeIntern, length, '0');
		String timeSeparator = new DateTimeUtil(sessionId).getTimeSeparator();
		StringBuilder sb = new StringBuilder(time.substring(0, 2));
		// With an odd length the last part has one digit. Length 8 gives four parts, e.g.
		// "14:05:09:12".
		for (int i = 2; i < time.length(); i += 2) {
			sb.append(timeSeparator).append(time, i, Math.min(i + 2, time.length()));
		}
		return sb.toString();
	}

	/**
	 * An external time to its internal digits of the given length: each part gets two digits, a
	 * missing part counts as 00, e.g. "7:5" with length 6 gives "070500".
	 */
	public static String convertTimeToIntern(String timeExtern, int length, Integer sessionId) {
		if (StringUtils.isBlank(timeExtern)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String part : timeExtern.trim().split(Pattern.quote(new DateTimeUtil(sessionId).getTimeSeparator()))) {
			// Parts longer than two digits are kept as they are.
			sb.append(StringUtils.leftPad(part, 2, '0'));
		}
		// Missing parts become zeros, then the result is cut to the length. For example,
		// "14:05:09" with length 4 gives "140509", then "1405".
		return StringUtils.left(StringUtils.rightPad(sb.toString(), length, '0'), length);
	}

	/**
	 * The field's typed (formatted) value to internal time of the field's length.
	 */
	public static String convertTimeToIntern(Field field, Integer sessionId) {
		return convertTimeToIntern(field.getFormatedValue(), field.getLength() > 0 ? field.getLength() : FULL_TIME_LENGTH, sessionId);
	}

	/**
	 * Date and time in the TIMESTAMP form from internal date and time; throws
	 * IllegalArgumentException when they are not a valid internal date and time.
	 */
	public static String createTimestamp(String dateIntern, String timeIntern) {
		try {
			// A new SimpleDateFormat is made for each call because instances are not thread-safe.
			return new SimpleDateFormat(TIMESTAMP).format(parseIntern(dateIntern, timeIntern));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * yyyyMMddHHmmss, so that the text order is the time order.
	 */
	public static String createSortTimestamp(String dateIntern, String timeIntern) {
		// Not validated. The text order matches the time order only when the date has eight
		// digits, and an empty time leaves just the date.
		return dateIntern + toFullTime(timeIntern);
	}

	/**
	 * Date and time in the session's formats, separated by a blank.
	 */
	public static String createTimestampExtern(String dateIntern, String timeIntern, Integer sessionId) {
		return convertDateToExtern(dateIntern, sessionId) + " " + convertTimeToExtern(timeIntern, sessionId);
	}

	/**
	 * Milliseconds of an internal date and time in the default time zone, e.g. for
	 * File.setLastModified.
	 */
	public static long getLastModifiedFromCalendar(String dateIntern, String timeIntern) throws ParseException {
		return parseIntern(dateIntern, timeIntern).getTime();
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * The current date and time as yyyyMMddHHmmss.
	 */
	public static String getCurrentDateTimeIntern() {
		return new SimpleDateFormat(DATE_INTERN + TIME_INTERN).format(new Date());
	}

	/**
	 * Now moved by the given number of days (negative for the past) as the number
	 * yyyyMMddHHmmss, comparable with internal date and time joined.
	 */
	public static long getDateTimeIntern(int days) {
		Calendar calendar = Calendar.getInstance();
		// Adding days rolls over months and years, e.g. -30 from 15 March lands in February.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return Long.parseLong(new SimpleDateFormat(DATE_INTERN + TIME_INTERN).format(calendar.getTime()));
	}

	public static String extractDate(Date date) {
		return new SimpleDateFormat(DATE_INTERN).format(date);
	}

	public static String extractTime(Date date) {
		return new SimpleDateFormat(TIME_INTERN).format(date);
	}

	/**
	 * The internal date of the file's last modification.
	 */
	public static String extractDate(File file) {
		return extractDate(new Date(file.lastModified()));
	}

	public static String extractTime(File file) {
		return extractTime(new Date(file.lastModified()));
	}

	public static String getFormatedDate(Date date) {
		return extractDate(date);
	}

	public static String getFormatedTime(Date date) {
		return extractTime(date);
	}

	public static String getFormatedDateTime(long millis) {
		return new SimpleDateFormat(TIMESTAMP).format(new Date(millis));
	}

	/**
	 * Whether the model's commit date MDCMTD lies within dateFrom and dateTo (yyyyMMdd, both
	 * included). Objects without a commit date are always within.
	 */
	public static boolean checkValid(IModel model, int dateFrom, int dateTo) {
		String date = model.getFieldValue("MDCMTD");
		// In commons-lang 2, isNumeric is true for an empty string, so the empty check is needed
		// before parseInt. A null or non-numeric date counts as within.
		if (!StringUtils.isNumeric(date) || StringUtils.isEmpty(date) || Integer.parseInt(date) == 0) {
			return true;
		}
		int dateIntern = Integer.parseInt(date);
		return dateIntern >= dateFrom && dateIntern <= dateTo;
	}

	private static Date parseIntern(String dateIntern, String timeIntern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_INTERN + TIME_INTERN);
		// Non-lenient, so a value such as month 13 or 30 February throws instead of rolling over.
		format.setLenient(false);
		// An empty time leaves only eight characters, which this 14-character pattern does not
		// parse.
		return format.parse(dateIntern + toFullTime(timeIntern));
	}
}
