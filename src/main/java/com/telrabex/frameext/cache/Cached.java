package com.telrabex.frameext.cache;

import java.util.Date;
import java.util.List;

/**
 * cached 客户端接口
 * 
 */
public interface Cached {

	/**
	 * The class and method names used for setup come from each implementation's own configuration.
	 * For MemCached they are the messages memcached-initClass and memcached-initMethod.
	 */
	public String getInitClass();
	
	/**
	 * Callers obtain an implementation through CachedFactory rather than building one.
	 */
	public String getInitMethod();
	
	/**
	 * @param key
	 * @param value
	 * @return boolean
	 */
	public boolean add(String key, Object value);

	/**
	 * @param key
	 * @param value
	 * @param expiry
	 *            缓存的有效时间，单位：毫秒
	 * @return boolean
	 */
	public boolean add(String key, Object value, Date expiry);

	/**
	 * @param key
	 * @param value
	 * @return boolean
	 */
	public boolean replace(String key, Object value);

	/**
	 * @param key
	 * @param value
	 * @param expiry
	 *            缓存的有效时间，单位：毫秒
	 * @return boolean
	 */
	public boolean replace(String key, Object value, Date expiry);

	/**
	 * @param key
	 * @param value
	 * @param expiry
	 *            缓存的有效时间，单位：毫秒
	 * @return boolean
	 */
	public boolean setExpiryTime(String key, Object value, Date expiry);

	/**
	 * @param key
	 */
	public Object get(String key);

	/**
	 * @param key
	 * @param bSysNameInKey
	 */
	public Object get(String key, boolean bSysNameInKey);

	/**
	 * @param key
	 */
	public void delete(String key);

	/**
	 * @param key
	 */
	public boolean isExists(String key);

	/**
	 * 获取所有的key
	 * 
	 * @param prefix
	 */
	public List<String> getAllKeys(String prefix);

	/**
	 * 清除所有的key
	 * 
	 * @param prefix
	 */
	public void deleteAll(String prefix);

}
