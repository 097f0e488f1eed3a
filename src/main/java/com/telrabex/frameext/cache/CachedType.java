/*
 * Cache backends that CachedFactory maps its configuration string onto.
 */
package com.telrabex.frameext.cache;

/**
 * 缓存类型
 */
public enum CachedType {
	MEMCACHED, REDIS;
}
