/*
 * Memcached client shared as a single instance. A static initializer reads the server list,
 * weights, connection counts and timeouts from MessageService, then configures and initializes the
 * SockIOPool once per class load. A bad numeric setting other than maxIdle therefore aborts class
 * loading. Every operation goes through one static MemCachedClient with keys used as given, and
 * getAllKeys walks slab statistics to find keys that start with an app-code prefix.
 */
package com.telrabex.frameext.cache;

import bsh.EvalError;
import bsh.Interpreter;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.service.MessageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * memcached 客户端实现
 */
public class MemCached implements Cached {
	private static MemCachedClient mcc = new MemCachedClient();

	private static MemCached memCachedManager = new MemCached();

	/**
	 * Set during static initialization, before the static block below may overwrite it from the
	 * server path.
	 */
	private static String sysName = FrameworkConstant.getAppCode();

	/**
	 * Recomputed on every call: the app code if it is set, otherwise the last segment of the
	 * server path, so /opt/web/app1 gives app1. A path with no slash yields the whole path.
	 */
	public static String getSysName() {
		sysName = FrameworkConstant.getAppCode();// 动态获取缓存前缀，从配置文件中。
		if (StringUtils.isBlank(sysName)
				&& StringUtils.isNotBlank(FrameworkConstant.getServerPath())) {
			sysName = FrameworkConstant.getServerPath().substring(
					FrameworkConstant.getServerPath().lastIndexOf("/") + 1);
		}
		return sysName;
	}

	public static void setSysName(String sysName) {
		MemCached.sysName = sysName;
	}

	public String getInitClass() {
		return MessageService.getMessage("memcached-initClass");
	}

	public String getInitMethod() {
		return MessageService.getMessage("memcached-initMethod");
	}

	// 静态代码块
	static {
		String[] servers = MessageService.getMessage("memcached-servers").split(
				",");
		String[] weightString = MessageService.getMessage("memcached-weights")
				.split(",");
		Integer[] weights = new Integer[weightString.length];
		for (int i = 0; i < weights.length; i++) {
			// Each weight must parse as an integer; a non-numeric entry throws out of the static
			// initializer.
			weights[i] = Integer.valueOf(weightString[i]);
		}
		// 获取socked连接池的实例对象
		SockIOPool pool = SockIOPool.getInstance();
		
		//根据信息来设置服务器列表，由于不同memcached服务器的运行内存不一样，所以需要权重
		pool.setServers(servers);
		pool.setWeights(weights);
		
		// This interpreter is used only to evaluate maxIdle, so that setting may be written as an
		// expression such as 1000*60*60.
		Interpreter in = new Interpreter();
		
		// 设置初始连接数，最小连接数，最大连接数
		pool.setInitConn(Integer
				.valueOf(MessageService.getMessage("memcached-initConn")));
		pool.setMinConn(Integer.valueOf(MessageService
				.getMessage("memcached-minConn")));
		pool.setMaxConn(Integer.valueOf(MessageService
				.getMessage("memcached-maxConn")));

		// 设置最大空闲时间（配置值按表达式计算）及连接池守护线程的睡眠时间
		try {
			// Only this setting catches its own failures: a bad expression prints its stack trace
			// and maxIdle is left unset by this code.
			pool.setMaxIdle(Integer.valueOf(
					in.eval(MessageService.getMessage("memcached-maxIdle"))
							.toString()).intValue());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (EvalError e) {
			e.printStackTrace();
		}
		pool.setMaintSleep(Integer.valueOf(
				MessageService.getMessage("memcached-maintSleep"))
				.intValue());
		
		// 是否启用Nagle算法
		pool.setNagle(false);

		// 设置socket的读取等待超时时间
		pool.setSocketTO(Integer.valueOf(MessageService
				.getMessage("memcached-socketTo")));
		
		//设置连接建立超时时间
		pool.setSocketConnectTO(Integer.valueOf(MessageService
				.getMessage("memcached-socketConnectTo")));

		pool.initialize();
		// Runs after the field initializer, so a non-blank server path replaces the app code as
		// sysName.
		if (StringUtils.isNotBlank(FrameworkConstant.getServerPath())) {
			sysName = FrameworkConstant.getServerPath().substring(
					FrameworkConstant.getServerPath().lastIndexOf("/") + 1);
		}
	}

	/**
	 * Private constructor; callers share memCachedManager through getInstance.
	 */
	private MemCached() {
	}

	public static MemCached getInstance() {
		return memCachedManager;
	}

	@SuppressWarnings("static-access")
	public boolean add(String key, Object value) {
		// Memcached add stores only keys that are absent, so an existing key is deleted first,
		// making this act as an overwrite. The check, delete and add are separate calls.
		if (mcc.keyExists(key)) {
			mcc.delete(key);
		}
		return mcc.add(key, value);
	}

	@SuppressWarnings("static-access")
	public boolean add(String key, Object value, Date expiry) {
		// expiry is read as a duration: its millisecond value is added to the current time, so new
		// Date(60000) expires one minute after the call.
		return mcc.add(key, value, new Date(new Date().getTime() + expiry.getTime()));
	}

	public boolean setExpiryTime(String key, Object value, Date expiry) {
		// Applies the same duration rule, but set stores the value whether or not the key already
		// exists.
		return mcc.set(key, value, new Date(new Date().getTime() + expiry.getTime()));
	}

	public boolean replace(String key, Object value) {
		return mcc.replace(key, value);
	}

	public boolean replace(String key, Object value, Date expiry) {
		// Replace succeeds only for a key that already exists, and its expiry uses the same
		// offset-from-now rule.
		return mcc.replace(key, value, new Date(new Date().getTime() + expiry.getTime()));
	}

	@SuppressWarnings("static-access")
	public Object get(String key) {
		return mcc.get(key);
	}

	@SuppressWarnings("static-access")
	public Object get(String key, boolean bSysNameInKey) {
		return bSysNameInKey ? mcc.get(key) : get(key);
	}

	public void delete(String key) {
		mcc.delete(key);
	}

	public boolean isExists(String key) {
		return mcc.keyExists(key);
	}

	@SuppressWarnings( { "unchecked", "unchecked" })
	public List<String> getAllKeys(String appCode) {
		// Collects keys by dumping every slab reported by statsItems from each server, so the cost
		// grows with the number of cached items.
		List<String> list = new ArrayList<String>();
		Map<String, Map<String, String>> items = mcc.statsItems();
		for (Iterator itemIt = items.keySet().iterator(); itemIt.hasNext();) {
			String itemKey = (String) itemIt.next();
			Map<String, String> maps = items.get(itemKey);
			for (Iterator mapsIt = maps.keySet().iterator(); mapsIt.hasNext();) {
				String mapsKey = (String) mapsIt.next();
				String mapsValue = maps.get(mapsKey);
				// Only stat entries whose name ends in number carry a slab's item count. An entry
				// such as items:3:number with value 12 yields slab 3 and a dump of up to 12 items.
				if (mapsKey.endsWith("number")) {
					String arr[] = mapsKey.split(":");
					int slabNumber = Integer.valueOf(arr[1].trim());
					int limit = Integer.valueOf(mapsValue.trim());
					Map dumpMaps = mcc
							.statsCacheDump(slabNumber, limit);
					for (Iterator dumpIt = dumpMaps.keySet().iterator(); dumpIt
							.hasNext();) {
						String dumpKey = (String) dumpIt.next();
						Map allMap = (Map) dumpMaps.get(dumpKey);
						for (Iterator allIt = allMap.keySet().iterator(); allIt
								.hasNext();) {
							String allKey = (String) allIt.next();
							// Keeps keys that start with appCode followed by a dot; for appCode
							// app1, app1.user is kept and app2.user is skipped.
							if ((StringUtils.isNotBlank(allKey))
									&& (allKey.startsWith(appCode + "."))) {
								list.add(allKey.trim());
							}
						}
					}
				}
			}
		}
		return list;
	}

	public void deleteAll(String appCode) {
		// Deletes keys one at a time from the snapshot taken by getAllKeys, so keys added after
		// that scan are not deleted.
		List<String> keyList = getAllKeys(appCode);
		for (String key : keyList) {
			mcc.delete(key);
		}
	}

}
