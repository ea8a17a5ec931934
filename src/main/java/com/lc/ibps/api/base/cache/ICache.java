/*
 * Read side of a shared cache: test for a key, or fetch its value.
 */
package com.lc.ibps.api.base.cache;

/**
 * 共享缓存。
 */
public interface ICache<T> {

	boolean containKey(String key);

	T getByKey(String key);
}
