/*
 * Implements the Cached interface on Redis through one lazily built Jedis pool. Each operation
 * borrows a connection from getJedis, prefixes the key with getSysName plus a dot, and stores or
 * reads the value as bytes serialized by SerializeUtil. The connection goes back to the pool in a
 * finally block. Pool settings and hosts come from redis.properties, which init loads under a
 * class lock on first use. Redis errors inside an operation are logged through MessageService and
 * come back as false, null or a plain return instead of an exception.
 */
package com.telrabex.frameext.cache;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.FileUtil;
import com.telrabex.framework.utils.SerializeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;

/**
 * Redis缓存
 */
public class RedisCached implements Cached {

	private static final String REDIS_ERR = "使用redis出错";
	private static RedisCached jedisManager = new RedisCached();
	/**
	 * Set once at class load, but getSysName recomputes and overwrites it on every call.
	 */
	private static String sysName = FrameworkConstant.getAppCode();

	public static String getSysName() {
		sysName = FrameworkConstant.getAppCode();
		// When the app code is blank, the last path segment of the server path is used instead, so
		// a server path of "/opt/apps/shop" gives "shop" and a key "orders" is stored as
		// "shop.orders".
		if (StringUtils.isBlank(sysName) && StringUtils.isNotBlank(FrameworkConstant.getServerPath())) {
			sysName = FrameworkConstant.getServerPath().substring(FrameworkConstant.getServerPath().lastIndexOf("/") + 1);
		}
		return sysName;
	}

	public static void setSysName(String sysName) {
		RedisCached.sysName = sysName;
	}

	private RedisCached() {
	}

	/**
	 * Reads redis.properties under the web app's WEB-INF/properties folder. A load failure is thrown
	 * with its cause, before any pool setting is read.
	 */
	private static void init() {
		Properties prop = new Properties();
		// The file is resolved from the application context path, so that path must already be set
		// before the first cache call.
		File file = new File(FrameworkConstant.getAppContextPath() + FileUtil.pathChange("/WEB-INF/properties/redis.properties"));
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			prop.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("初始化redis失败", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}

		JedisPoolConfig config = new JedisPoolConfig();
		// All five pool keys must be present: a missing one fails with a NullPointerException from
		// trim, and a bad number fails with a NumberFormatException, both thrown out of init as
		// they are.
		int maxActivity = Integer.valueOf(prop.getProperty("redis-pool-maxActive").trim());
		int maxIdle = Integer.valueOf(prop.getProperty("redis-pool-maxIdle").trim());
		long maxWait = Long.valueOf(prop.getProperty("redis-pool-maxWait").trim());
		boolean testOnBorrow = Boolean.valueOf(prop.getProperty("redis-pool-testOnBorrow").trim());
		boolean onreturn = Boolean.valueOf(prop.getProperty("redis-pool-testOnReturn").trim());
		config.setMaxActive(maxActivity);
		config.setMaxIdle(maxIdle);
		config.setMaxWait(maxWait);
		config.setTestOnBorrow(testOnBorrow);
		config.setTestOnReturn(onreturn);
		List<JedisShardInfo> list = new LinkedList<JedisShardInfo>();

		String urlStr = prop.getProperty("redis-url");
		// The first URL in the comma list backs the plain pool, and every further URL becomes a
		// shard, all on the same redis-port; for "a,b,c", a is the pool and b and c are shards. If
		// redis-url is blank, pool stays null, so every later getJedis runs init again.
		int index = 0;
		if (StringUtils.isNotBlank(urlStr)) {
			String[] urls = urlStr.split(",");
			if (urls != null) {
				for (String url : urls) {
					if (index == 0) {
						pool = new JedisPool(config, url, Integer.valueOf(prop.getProperty("redis-port")));
					} else {
						JedisShardInfo jedisShardInfo = new JedisShardInfo(url, Integer.valueOf(prop.getProperty("redis-port")));
						list.add(jedisShardInfo);
					}
					index++;
				}
			}
		}

		// Built from the URLs after the first, so the list is empty when only one host is given.
		shardPool = new ShardedJedisPool(config, list);
	}

	public static RedisCached getInstance() {
		return jedisManager;
	}

	@Override
	public String getInitClass() {
		return MessageService.getMessage("redis-initClass");
	}

	@Override
	public String getInitMethod() {
		return MessageService.getMessage("redis-initMethod");
	}

	private static JedisPool pool;
	private static ShardedJedisPool shardPool;

	/**
	 * Both pools are created once, by the first call that finds the plain pool null.
	 */
	private Jedis getJedis() {
		// The null check sits inside the lock so that only one thread runs init, even when several
		// threads arrive before the pool exists.
		synchronized (RedisCached.class) {
			if (pool == null) {
				init();
			}
		}
		// Borrowing happens outside the lock, because the pool hands out connections on its own.
		return pool.getResource();
	}

	private void returnJedis(Jedis jedis) {
		if (jedis != null) {
			pool.returnResource(jedis);
		}
	}

	@Override
	public boolean add(String key, Object value) {
		// getJedis is called before the try, so a load or pool failure reaches the caller as an
		// exception instead of a false result.
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		try {
			// A plain set with no expiry writes whether or not the key exists, exactly as replace
			// does.
			jedis.set(key.getBytes(), SerializeUtil.serialize(value));
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return false;
		} finally {
			returnJedis(jedis);
		}
		return true;
	}

	@Override
	public boolean add(String key, Object value, Date expiry) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		try {
			// The seconds value is expiry.getTime() / 1000, the Date's epoch milliseconds cut to
			// whole seconds and cast to int.
			jedis.setex(key.getBytes(), (int) (expiry.getTime() / 1000), SerializeUtil.serialize(value));
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return false;
		} finally {
			returnJedis(jedis);
		}
		return true;
	}

	@Override
	public boolean replace(String key, Object value) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		try {
			jedis.set(key.getBytes(), SerializeUtil.serialize(value));
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return false;
		} finally {
			returnJedis(jedis);
		}
		return true;
	}

	@Override
	public boolean replace(String key, Object value, Date expiry) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		try {
			jedis.setex(key.getBytes(), (int) (expiry.getTime() / 1000), SerializeUtil.serialize(value));
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return false;
		} finally {
			returnJedis(jedis);
		}
		return true;
	}

	@Override
	public boolean setExpiryTime(String key, Object value, Date expiry) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		try {
			jedis.setex(key.getBytes(), (int) (expiry.getTime() / 1000), SerializeUtil.serialize(value));
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return false;
		} finally {
			returnJedis(jedis);
		}
		return true;
	}

	@Override
	public Object get(String key) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		Object o = null;
		try {
			// On any Redis or deserialization error the error is logged and null is returned.
			o = SerializeUtil.unserialize(jedis.get(key.getBytes()));
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return o;
		} finally {
			returnJedis(jedis);
		}
		return o;
	}

	@Override
	public Object get(String key, boolean bSysNameInKey) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		Object o = null;
		try {
			o = SerializeUtil.unserialize(jedis.get(key.getBytes()));
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return o;
		} finally {
			returnJedis(jedis);
		}
		return o;
	}

	@Override
	public void delete(String key) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		try {
			jedis.del(key.getBytes());
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return;
		} finally {
			returnJedis(jedis);
		}
	}

	@Override
	public boolean isExists(String key) {
		Jedis jedis = getJedis();
		key = getSysName() + "." + key;
		boolean b = false;
		try {
			// The Boolean from exists is unboxed into b; on an error b stays false.
			b = jedis.exists(key.getBytes());
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return b;
		} finally {
			returnJedis(jedis);
		}
		return b;
	}

	@Override
	public List<String> getAllKeys(String appCode) {
		return null;
	}

	/**
	 * 慎用，会清空所有key
	 */
	@Override
	public void deleteAll(String appCode) {
		Jedis jedis = getJedis();
		try {
			jedis.flushAll();
		} catch (Exception ex) {
			MessageService.errString(REDIS_ERR, ex);
			return;
		} finally {
			returnJedis(jedis);
		}
	}
}
