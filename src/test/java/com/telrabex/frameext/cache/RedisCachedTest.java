/*
 * Runs each Cached operation through CachedFactory once the cache type is redis, and checks the
 * stored keys and their time to live with a second Jedis client on the same server. The key the
 * client sees is the test key prefixed with the app code and a dot, as built below.
 */
package com.telrabex.frameext.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** Each Cached method of RedisCached against the Redis server (CachedType redis). */
public class RedisCachedTest {

	@Test
	public void cachedMethodsWorkOnTheServer() throws Exception {
		ExampleApp.start();
		// The type must be set after the app starts and before getCached, so that the factory
		// hands back a RedisCached.
		FrameworkConstant.setCacheType("redis");
		Cached c = CachedFactory.getCached();
		assertTrue(c instanceof RedisCached);
		Properties settings = new Properties();
		settings.load(new FileInputStream(FrameworkConstant.getAppContextPath() + "/WEB-INF/properties/redis.properties"));
		// Host and port come from the app's own redis.properties, so this client reads the same
		// server the cache writes to.
		Jedis redis = new Jedis(settings.getProperty("redis-url"), Integer.parseInt(settings.getProperty("redis-port")));
		String k = "flowrc" + System.nanoTime();
		// keys are kept under the app code; an expiry Date is read as a length of time
		String stored = FrameworkConstant.getAppCode() + "." + k;

		assertTrue(c.add(k, "1"));
		assertTrue(c.isExists(k));
		assertEquals("1", c.get(k));
		// A Redis TTL of -1 means the key exists with no expiry, so add without a Date sets none.
		assertEquals(-1L, redis.ttl(stored).longValue());
		assertTrue(c.add(k, "2", new Date(60000)));
		assertEquals("2", c.get(k, true));
		// new Date(60000) counts as 60 seconds; the lower bound of 50 leaves room for the time the
		// calls take.
		assertTrue(redis.ttl(stored) > 50 && redis.ttl(stored) <= 60);
		assertTrue(c.replace(k, "3"));
		assertEquals("3", c.get(k));
		assertTrue(c.replace(k, "4", new Date(60000)));
		assertEquals("4", c.get(k));
		assertTrue(c.setExpiryTime(k, "5", new Date(120000)));
		assertEquals("5", c.get(k));
		// The 120 second expiry of setExpiryTime replaced the earlier 60 seconds, so the TTL is
		// now above 60.
		assertTrue(redis.ttl(stored) > 60);
		c.delete(k);
		assertFalse(c.isExists(k));
		assertNull(c.get(k));
		// With no key left, getAllKeys gives null here, not an empty list.
		assertNull(c.getAllKeys(k));

		// deleteAll empties the whole server
		c.add(k, "6");
		c.deleteAll(k);
		assertFalse(c.isExists(k));
		redis.disconnect();
	}
}
