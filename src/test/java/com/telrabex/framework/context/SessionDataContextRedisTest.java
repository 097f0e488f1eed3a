package com.telrabex.framework.context;

import static org.junit.Assert.assertTrue;

import redis.clients.jedis.Jedis;

import com.telrabex.frameext.cache.RedisCached;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** SessionDataContextTest's session data and attributes, with the Channel's CachedType redis. */
public class SessionDataContextRedisTest {

	@Test
	public void sessionDataOutlivesTheRequestInRedis() throws Exception {
		ExampleApp.start();
		FrameworkConstant.setCacheType("redis");
		assertTrue(SessionDataContextTest.sessionOutlivesTheRequest() instanceof RedisCached);

		// Session data lives for the Channel's SessionTimeout (30 minutes), counted from now.
		String key = SessionDataContextTest.sessionCookie(ExampleApp.get("HttpChannel?action=flowlogin&name=Cy", null))
				.substring("memsessionid=".length());
		long ttl = new Jedis("127.0.0.1", 6379).ttl(RedisCached.getSysName() + "." + key + ".userName");
		assertTrue("ttl " + ttl, ttl > 0 && ttl <= 30 * 60);
	}
}
