package org.pelterex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 날자(YYYYMMDD), 날짜(YYYYMMDDHH24MISS) 처리를 위한 함수 들
 * 
 */
public final class DateUtil {
	// 3월에서 전달의 날수를 더해주고, 2월은 윤년인 경우 29일이므로 생략
	private static final int[] MONTHS = 
		{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * 시스템의 현재 날짜, 시간 얻어오기
	 * 
	 * @return 현재 날짜
	 */
	public static Date sysdate() {
		return new Date();
	}

	/**
	 * 시스템의 현재 날짜 얻어오기
	 * 
	 * @return 현재 날짜(yyyyMMdd)
	 */
	public static String getDate() {
		return getSeparatedDate(new Date(), "");
	}

	/**
	 * Date의 날짜 얻어오기
	 * 
	 * @param date
	 *            해당 Date 객체
	 * @return 현재 날짜(yyyyMMdd)
	 */
	public static String getDate(Date date) {
		return getSeparatedDate(date, "");
	}

	/**
	 * 시스템의 현재 날짜 얻어오기
	 * 
	 * @return 현재 날짜(yyyy/MM/dd)
	 */
	public static String getSeparatedDate() {
		return getSeparatedDate(new Date(), "/");
	}

	/**
	 * 시스템의 현재 날짜 얻어오기
	 * 
	 * @param separator
	 *            날짜를 구분짓는 구분자
	 * @return 현재 날짜(yyyy구분자MM구분자dd)
	 */
	public static String getSeparatedDate(String separator) {
		return getSeparatedDate(new Date(), separator);
	}

	/**
	 * Date의 날짜 얻어오기
	 * 
	 * @param date
	 *            해당 Date 객체
	 * @return 현재 날짜(yyyy/MM/dd)
	 */
	public static String getSeparatedDate(Date date) {
		return getSeparatedDate(date, "/");
	}

	/**
	 * Date의 날짜 얻어오기
	 * 
	 * @param date
	 *            해당 Date 객체
	 * @param separator
	 *            날짜를 구분짓는 구분자
	 * @return 현재 날짜(yyyy구분자MM구분자dd)
	 */
	public static String getSeparatedDate(Date date, String separator) {
		if (separator == null) {
			separator = "";
		}
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd",
				Locale.KOREA).format(date);
	}

	/**
	 * 날짜(yyyy/MM/dd)문자열 얻어오기
	 * 
	 * @param date
	 *            문자열 형태의 날짜(yyyyMMdd)
	 * @param separator
	 *            날짜를 구분짓는 구분자
	 * @return 현재 날짜(yyyy구분자MM구분자dd)
	 */
	public static String getSeparatedDate(String date, String separator) {
		// Null or input under eight characters comes back unchanged, and characters past the
		// eighth are dropped.
		if (date == null || date.length() < 8) {
			return date;
		}

		if (separator == null) {
			separator = "";
		}
		return date.substring(0, 4) + separator + date.substring(4, 6)
				+ separator + date.substring(6, 8);
	}

	/**
	 * 날짜(yyyy/MM/dd HH:mm:ss) 문자열 얻어오기
	 * 
	 * @return 현재 날짜
	 */
	public static String getDateFormat() {
		return getDateFormat(new Date(), null);
	}

	/**
	 * 날짜(yyyy/MM/dd HH:mm:ss) 문자열 얻어오기
	 * 
	 * @param date
	 *            원하는 날짜의 Date 객체
	 * @return 현재 날짜
	 */
	public static String getDateFormat(Date date) {
		return getDateFormat(date, null);
	}

	/**
	 * 날짜(X) 문자열 얻어오기
	 * 
	 * @param format
	 *            날짜 형식
	 * @return 현재 날짜
	 */
	public static String getDateFormat(String format) {
		return getDateFormat(new Date(), format);
	}

	/**
	 * 날짜(X) 문자열 얻어오기
	 * 
	 * @param date
	 *            원하는 날짜의 Date 객체
	 * @param format
	 *            날짜 형식
	 * @return 현재 날짜
	 */
	public static String getDateFormat(Date date, String format) {
		if (format == null) {
			// The default pattern applies only when format is null.
			format = "yyyy/MM/dd HH:mm:ss";
		}
		return new SimpleDateFormat(format, Locale.KOREA).format(date);
	}

	/**
	 * 시스템의 현재 시간 얻어오기
	 * 
	 * @return 현재 시간(HHmmss)
	 */
	public static String getTime() {
		return getSeparatedTime(new Date(), "");
	}

	/**
	 * Date의 시간 얻어오기
	 * 
	 * @param date
	 *            해당 Date 객체
	 * @return 현재 시간(HHmmss)
	 */
	public static String getTime(Date date) {
		return getSeparatedTime(date, "");
	}

	/**
	 * 시스템의 현재 시간 얻어오기
	 * 
	 * @return 현재 시간(HH:mm:ss)
	 */
	public static String getSeparatedTime() {
		return getSeparatedTime(new Date(), ":");
	}

	/**
	 * 시스템의 현재 시간 얻어오기
	 * 
	 * @param separator
	 *            날짜를 구분짓는 구분자
	 * @return 현재 시간(HH구분자mm구분자ss)
	 */
	public static String getSeparatedTime(String separator) {
		return getSeparatedTime(new Date(), separator);
	}

	/**
	 * Date의 시간 얻어오기
	 * 
	 * @param date
	 *            해당 Date 객체
	 * @return 현재 시간(HH:mm:ss)
	 */
	public static String getSeparatedTime(Date date) {
		return getSeparatedTime(date, ":");
	}

	/**
	 * Date의 시간 얻어오기
	 * 
	 * @param date
	 *            해당 Date 객체
	 * @param separator
	 *            날짜를 구분짓는 구분자
	 * @return 현재 시간(HH구분자mm구분자ss)
	 */
	public static String getSeparatedTime(Date date, String separator) {
		if (separator == null) {
			separator = "";
		}
		return new SimpleDateFormat("HH" + separator + "mm" + separator + "ss",
				Locale.KOREA).format(date);
	}

	/**
	 * 시간(HH:mm:ss) 문자열 얻어오기
	 * 
	 * @param date
	 *            문자열 형태의 시간(HHmmss)
	 * @param separator
	 *            날짜를 구분짓는 구분자
	 * @return 현재 시간(HH구분자mm구분자ss)
	 */
	public static String getSeparatedTime(String date, String separator) {
		// Null or input under six characters comes back unchanged, and characters past the sixth
		// are dropped.
		if (date == null || date.length() < 6) {
			return date;
		}

		if (separator == null) {
			separator = "";
		}
		return date.substring(0, 2) + separator + date.substring(2, 4)
				+ separator + date.substring(4, 6);
	}

	/**
	 * 날짜를 숫자로 변경(yyyymmdd -> yyyymmdd 까지 총 날수)
	 * 
	 * @param date
	 *            날짜 문자열
	 * @return 날자 날수
	 */
	public static long dateToDigit(String date) {
		// Counts days with 0001-01-01 as day 1 in the Gregorian calendar, so the difference of two
		// results is their distance in days. The input needs eight leading digits, and shorter
		// input throws. For 20000301 the year term is 1999*365+499-19+4 = 730119. January and
		// February add 59, the leap day adds 1 and the day adds 1, giving 730180.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));

		// (현재년도 -1) * 365 + 윤년 수를 더해준다.
		long total = (year - 1) * 365 + (year - 1) / 4 - (year - 1) / 100
				+ (year - 1) / 400;

		for (int i = 0; i < month - 1; i++) {
			total += MONTHS[i];
		}

		// February 29 is counted only once the month is past February.
		if (month > 2
				&& ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))) {
			total += 1;
		}

		total += day;

		return total;
	}

	/**
	 * 년, 월, 일을 날짜 문자열(yyyyMMdd)로 변경
	 * 
	 * @param year
	 *            년
	 * @param month
	 *            월
	 * @param day
	 *            일
	 * @return 날짜 문자열
	 */
	public static String digitToDate(int year, int month, int day) {
		// Month and day are zero-padded to two digits, but the year is not padded.
		StringBuffer sb = new StringBuffer();

		sb.append(Integer.toString(year));

		if (month < 10)
			sb.append("0");
		sb.append(Integer.toString(month));

		if (day < 10)
			sb.append("0");
		sb.append(Integer.toString(day));

		return sb.toString();
	}

	/**
	 * 날수를 날짜로 변경
	 * 
	 * @param day
	 *            날수
	 * @return 날짜 문자열
	 */
	public static String digitToDate(long day) {
		long sum;
		boolean isYun;
		int i;
		int year, month;

		// This is the inverse of dateToDigit. sum undershoots the whole years elapsed, and the
		// leap-day term lifts year by one once those days exceed a year. For 730180: sum=1999,
		// year=2000 and day=61. January and February leave 1, giving 20000301.
		sum = day / 365 - 1;
		year = (int) (sum + (sum / 4 - sum / 100 + sum / 400) / 365);

		day -= (sum * 365) + sum / 4 - sum / 100 + sum / 400;

		// 윤년계산
		isYun = ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0));

		// A remainder of zero or less falls in the year before.
		if (day <= 0) {
			// 전년의 12월
			year--;
			day += 365;
			if (isYun)
				day += 1;
		}

		for (i = 0, month = 1; i < 12; i++, month++) {
			sum = MONTHS[i];
			if (isYun && i == 1)
				sum += 1;

			// The comparison uses <= so the last day of a month stays in that month instead of
			// rolling to the next.
			if ((day - sum) <= 0)
				break;
			day -= sum;
		}

		return digitToDate(year, month, (int) day);
	}

	/**
	 * 날짜(yyyymmdd -> yyyymmdd) 차이의 날수 계산
	 * 
	 * @param date1
	 *            날짜 문자열
	 * @param date2
	 *            날짜 문자열
	 * @return 날수
	 */
	public static long dateDiff(String date1, String date2) {
		// The result is positive when date2 is later; 20000228 to 20000301 gives 2.
		return (dateToDigit(date2) - dateToDigit(date1));
	}

	/**
	 * 날짜(yyyymmdd) 에서 일수를 더해 계산
	 * 
	 * @param date
	 *            날짜 문자열
	 * @param day
	 *            날수
	 * @return 날짜 문자열
	 */
	public static String addDate(String date, int day) {
		long total;
		total = dateToDigit(date);
		// A negative count moves the date backward.
		total += day;
		return digitToDate(total);
	}

	/**
	 * 날짜(yyyymmdd) 에서 개월수를 더해 계산
	 * 
	 * @param date
	 *            날짜 문자열
	 * @param month
	 *            개월수
	 * @return 날짜 문자열
	 */
	public static String addMonths(String date, int month) {
		int year;
		int mon;
		int day;

		// Only input of exactly eight characters is parsed; anything else comes back as is.
		if (date.length() != 8)
			return date;

		year = Integer.parseInt(date.substring(0, 4));
		mon = Integer.parseInt(date.substring(4, 6));
		day = Integer.parseInt(date.substring(6, 8));

		// Java / and % truncate toward zero, so a negative count gives a negative remainder, which
		// is corrected below. For example, -1 from January gives mon 0, which becomes December of
		// the prior year.
		year += month / 12;
		mon += month % 12;

		if (mon < 1) {
			year--;
			mon += 12;
		} else if (mon > 12) {
			year++;
			mon -= 12;
		}

		// The day is clamped to the target month's length, so 20000131 plus one month gives
		// 20000229.
		if (day > 28) {
			boolean isYun;
			switch (mon) {
			case 2:
				// 윤년계산
				isYun = ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0));
				day = (isYun) ? 29 : 28;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				if (day > 30)
					day = 30;
				break;
			}
		}
		return digitToDate(year, mon, day);
	}
}
