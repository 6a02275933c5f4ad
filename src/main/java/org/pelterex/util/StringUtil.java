package org.pelterex.util;

/**
 * String 과 관련된 유용한 함수들을 제공하는 클래스
 * 
 */
public final class StringUtil {

	/**
	 * 문자열이 null 일 경우 "" 으로 대체하고 아닐 경우 그대로 사용
	 * 
	 * @param value
	 *            확인하고 싶은 문자열
	 * @return null 일 경우 대체된 ""
	 */
	public static String nvl(String value) {
		return nvl(value, "");
	}

	/**
	 * 문자열이 null 일 경우 지정된 문자열로 대체하고 아닐 경우 그대로 사용
	 * 
	 * @param value
	 *            확인하고 싶은 문자열
	 * @param defaultValue
	 *            문자열이 null 일 경우 대체할 문자열
	 * @return null 일 경우 대체된 문자열
	 */
	public static String nvl(String value, String defaultValue) {
		return (value == null) ? defaultValue : value;
	}

	/**
	 * 문자열이 null 일 경우 defaultValue 로 대체하고 아닐 경우 그대로 사용(숫자만 처리함)
	 * 
	 * @param value
	 *            확인하고 싶은 문자열
	 * @param defaultValue
	 *            문자열이 null 일 경우 대체할 값
	 * @return null 일 경우 대체된 값
	 */
	public static int nvl(String value, int defaultValue) {
		// Non-digits are dropped before parsing, so "-5" yields 5. A value with no digits throws
		// NumberFormatException.
		return (value == null) ? defaultValue : 
			Integer.parseInt(getDigitOnly(value));
	}

	/**
	 * 지정된 문자열에서 숫자만 추출하는 함수
	 * 
	 * @param str
	 *            숫자를 추출하고 싶은 대상 문자열
	 * @return 추출된 숫자만 포함된 문자열
	 */
	public static String getDigitOnly(String str) {
		if (str == null)
			return "";
		String strRet = "";
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (Character.isDigit(str.charAt(i))) {
				strRet += str.charAt(i);
			}
		}
		return strRet;
	}

	/**
	 * String.split() 를 사용한 문자열(str) 분리
	 * 
	 * @param str
	 *            문자열
	 * @param delimiter
	 *            구분자
	 * @return 구분된 문자열 배열
	 */
	public static String[] split(String str, String delimiter) {
		if (str == null) {
			return null;
		}
		String del = delimiter;
		String reserved = "^$.|[]{}()*+?\\";

		// delimiter 가 정규표현에 사용되는 예약어일 경우,
		// 역슬래쉬(\)를 붙여줌
		for (int i = 0; i < reserved.length(); i++) {
			// The test checks whether the delimiter occurs inside reserved, so a metacharacter
			// such as "|" or "." gets a leading backslash. The test does not depend on i, so the
			// first pass decides.
			if (reserved.indexOf(delimiter) != -1) {
				del = "\\" + del;
				break;
			}
		}

		// String.split drops trailing empty strings.
		return str.split(del);
	}

	/**
	 * String 배열의 모든 문자열을 이어붙여 출력
	 * 
	 * @param array
	 *            출력할 배열 정보
	 * @return array 의 처음부터 끝까지의 문자열
	 */
	public static String arrayToString(String[] array) {
		return arrayToString(array, 0);
	}

	/**
	 * String 배열의 index 위치부터 문자열을 이어붙여 출력
	 * 
	 * @param array
	 *            출력할 배열 정보
	 * @param index
	 *            시작 위치
	 * @return array 에서 index 위치부터 끝까지의 문자열
	 */
	public static String arrayToString(String[] array, int index) {
		StringBuffer sb = new StringBuffer();
		// No separator is inserted between elements, and an index at or beyond the length gives an
		// empty string.
		for (int i = index; i < array.length; i++) {
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * 지정된 문자열에서 index 번째의 토큰(token) 문자열을 얻어오는 함수. 구분자는 ',' (콤마)를 기준 구분자로 사용
	 * 
	 * @param str
	 *            토큰을 얻고자 하는 대상 문자열
	 * @param index
	 *            구분자로 분리했을때 가져올 문자열의 인덱스
	 * @return 지정된 토큰 문자열(index 토큰)
	 */
	public static String getToken(String str, int index) {
		return getToken(str, index, ",");
	}

	/**
	 * 지정된 문자열에서 index 번째의 토큰(token) 문자열을 특정문자열(separator)을 구분자로 얻어오는 함수
	 * 
	 * @param str
	 *            토큰을 얻고자 하는 대상 문자열
	 * @param index
	 *            구분자로 분리했을때 가져올 문자열의 인덱스
	 * @param separator
	 *            단락을 구분하는 구분자로 사용할 문자열
	 * @return 지정된 토큰 문자열(index번째 토큰)
	 */
	public static String getToken(String str, int index, String separator) {
		// Empty fields count as tokens: getToken("a,b,,c", 2) is "" and index 3 is "c". An index
		// past the last field gives null.
		int di = 0;
		int ei = 0;

		if (str == null)
			return null;
		for (int i = 0; i <= index; i++) {
			if (i == 0) {
				di = 0;
			} else {
				if ((di = str.indexOf(separator, di)) < 0) {
					return null;
				} else {
					di += separator.length();
				}
			}
			ei = str.indexOf(separator, di);
			if (ei == -1) {
				ei = str.length();
			}
		}
		return str.substring(di, ei);
	}
}
