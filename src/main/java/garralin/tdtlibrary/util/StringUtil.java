/*
 * Null-safe string tests: only null or zero length counts as empty, so whitespace is not empty,
 * and isEqual treats two nulls as equal.
 */
package garralin.tdtlibrary.util;

/**
 * 字符串相关方法
 */
public class StringUtil {
	/**
	 * 字符串为null或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字符串不为null且长度不为0
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 两个字符串相等（都为null也算相等）
	 */
	public static boolean isEqual(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
}
