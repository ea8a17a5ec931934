/*
 * Maps a raw key string to the CacheKey used to address the cache.
 */
package com.lc.ibps.api.base.cache;

/**
 * 缓存键生成器。
 */
public interface ICacheKeyGenerator {

	CacheKey generate(String key);
}
