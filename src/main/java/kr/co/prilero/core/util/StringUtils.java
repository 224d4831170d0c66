/*
 * True for null or a zero-length string; a string of spaces counts as not empty.
 */
package kr.co.prilero.core.util;

public class StringUtils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
