package com.telrabex.framework.context;

import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.cache.RedisCached;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** Job 6 with the Channel's CachedType redis. */
public class SessionDataContextRedisTest {

	@Test
	public void sessionDataOutlivesTheRequestInRedis() throws Exception {
		ExampleApp.start();
		FrameworkConstant.setCacheType("redis");
		assertTrue(SessionDataContextTest.sessionOutlivesTheRequest() instanceof RedisCached);
	}
}
