/*
 * Null-or-empty checks that work on any object by testing its runtime type.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象工具类。
 */
public class BeanUtils {

	/**
	 * 对象为null、空字符串、空集合、空Map或长度为0的数组时返回true
	 */
	public static boolean isEmpty(Object o) {
		if (o == null)
			return true;
		if (o instanceof String)
			return ((String) o).isEmpty();
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		// Array.getLength also handles primitive arrays, which an Object[] cast would not.
		if (o.getClass().isArray())
			return Array.getLength(o) == 0;
		// Any other non-null object, including a number that is zero, counts as non-empty.
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
