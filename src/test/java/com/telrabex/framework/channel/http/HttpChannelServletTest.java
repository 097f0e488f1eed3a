package com.telrabex.framework.channel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** Job 3: a request to a configured action is answered by its destination. */
public class HttpChannelServletTest {

	@Test
	public void actionRequestReachesItsFormDestination() throws Exception {
		ExampleApp.Response r = ExampleApp.get("HttpChannel?action=hello&name=Ann", null);
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("<p>Hello, Ann!</p>"));
	}
}
