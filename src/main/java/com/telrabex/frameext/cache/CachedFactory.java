/*
 * Returns the cache client named by the framework's cache-type setting. Exactly redis gives the
 * RedisCached singleton. Anything else, including memcached, null or an unknown value, gives the
 * MemCached singleton.
 */
package com.telrabex.frameext.cache;

import com.telrabex.framework.core.FrameworkConstant;

/**
 * 缓存工厂
 */
public final class CachedFactory {
	private CachedFactory() {

	}

	private static final String CACHED_TYPE_REDIS = "redis";

	private static final String CACHED_TYPE_MEMCACHED = "memcached";

	// 获取缓存类型，如果错误，默认为memcached
	public static Cached getCached() {
		String cachedTypeStr = FrameworkConstant.getCacheType();
		CachedType cachedType = CachedType.MEMCACHED;
		// The comparison is case-sensitive, so Redis falls back to memcached.
		if (CACHED_TYPE_REDIS.equals(cachedTypeStr)) {
			cachedType = CachedType.REDIS;
		} else if (CACHED_TYPE_MEMCACHED.equals(cachedTypeStr)) {
			cachedType = CachedType.MEMCACHED;
		}
		// 根据类型生成对象
		switch (cachedType) {
		case MEMCACHED:
			return MemCached.getInstance();
		case REDIS:
			return RedisCached.getInstance();
		default:
			return MemCached.getInstance();
		}
	}
}
