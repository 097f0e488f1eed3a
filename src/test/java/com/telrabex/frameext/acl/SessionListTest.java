/*
 * Checks that when a logged-in session expires, its login leaves the shared login-to-session-id
 * map. The test cuts the example app's session timeout to one second and logs ann in. It checks
 * that the map holds her session id, waits past the timeout, then logs bob in before replaying
 * ann's cookie.
 */
package com.telrabex.frameext.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import java.util.Collections;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/** SessionList, the example's listener, drops the expired session's login. */
public class SessionListTest {

	private static String login(String name) throws Exception {
		ExampleApp.Response r = ExampleApp.get("HttpChannel?action=support.login&loginName=" + name, null);
		assertEquals(200, r.status);
		for (String c : r.cookies) {
			if (c.startsWith("JSESSIONID=")) {
				// Keeps only the name=value part of the Set-Cookie header and drops attributes
				// such as Path, so it can be sent back as a Cookie header.
				return c.split(";")[0];
			}
		}
		throw new AssertionError("no session cookie: " + r.cookies);
	}

	@Test
	public void expiredSessionLeavesTheSessionIdMap() throws Exception {
		ContextHandler context = ContextHandler.getContextHandler(
				ExampleApp.config(Collections.<String, String>emptyMap()).getServletContext());
		((ServletContextHandler) context).getSessionHandler().setMaxInactiveInterval(1);

		String ann = login("ann");
		// The cookie value can carry a suffix after a dot, while the map holds the bare session
		// id. Only the part before the first dot is compared.
		assertEquals(ann.substring("JSESSIONID=".length()).split("\\.")[0], FrameworkConstant.getHmSessionId().get("ann"));
		// 2.5 seconds is well past the one-second inactivity limit set above.
		Thread.sleep(2500);
		login("bob");
		// The container finds ann's session expired when her cookie comes back.
		ExampleApp.get("HttpChannel?action=hello", ann);
		assertFalse(FrameworkConstant.getHmSessionId().containsKey("ann"));
		// Only bob's login remains, so the map holds exactly one entry. This also requires that no
		// earlier test left other logins in the shared map.
		assertEquals(1, FrameworkConstant.getHmSessionId().size());
	}
}
