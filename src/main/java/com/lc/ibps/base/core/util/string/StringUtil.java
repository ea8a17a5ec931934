/*
 * Null-tolerant string checks; blank also rejects whitespace-only text, empty does not.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具类。
 */
public class StringUtil {

	/**
	 * 字符串为null、空串或只含空白字符时返回true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 字符串不为null且长度大于0时返回true
	 */
	public static boolean isNotEmpty(String str) {
		// Unlike isNotBlank, a string such as " " passes here.
		return str != null && !str.isEmpty();
	}
}
