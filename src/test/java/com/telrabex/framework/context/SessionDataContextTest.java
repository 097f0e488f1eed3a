package com.telrabex.framework.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.cache.Cached;
import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.frameext.cache.MemCached;
import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** Session data and attributes kept in the cache under the memsessionid cookie (memcached). */
public class SessionDataContextTest {

	/** The last memsessionid cookie the response sets (the one a browser keeps), as a Cookie header. */
	static String sessionCookie(ExampleApp.Response r) {
		String cookie = null;
		for (String c : r.cookies) {
			if (c.startsWith("memsessionid=")) {
				cookie = c.split(";")[0];
			}
		}
		assertTrue("no memsessionid cookie in " + r.cookies, cookie != null);
		return cookie;
	}

	private static void page(String query, String cookie, String expected) throws Exception {
		ExampleApp.page("HttpChannel?action=" + query, cookie, expected);
	}

	/** Runs the session requests and returns the cache that holds the user name. */
	static Cached sessionOutlivesTheRequest() throws Exception {
		String login = sessionCookie(ExampleApp.get("HttpChannel?action=flowlogin&name=Cy", null));
		page("flowwho", login, "who=Cy userName=Cy");
		page("flowwho", null, "who=nobody userName=null");

		// In the same session as the user name, the role is set and read back as an attribute.
		page("flowrole&role=admin", login, "role=admin");
		page("flowrole", login, "role=admin");
		page("flowrole&role=guest", login, "role=guest");
		page("flowrole", login, "role=guest");
		page("flowrole", null, "role=null");

		Cached cached = CachedFactory.getCached();
		assertEquals("Cy", cached.get(login.substring("memsessionid=".length()) + ".userName"));
		return cached;
	}

	@Test
	public void sessionDataOutlivesTheRequestInMemcached() throws Exception {
		assertTrue(sessionOutlivesTheRequest() instanceof MemCached);
	}

	/** A memsessionid value that the server did not issue starts a new session, for data and attributes. */
	@Test
	public void aCookieTheServerDidNotIssueStartsANewSession() throws Exception {
		String chosen = "memsessionid=chosen" + System.nanoTime();
		assertNotEquals(chosen, sessionCookie(ExampleApp.get("HttpChannel?action=flowlogin&name=Eve", chosen)));
		page("flowwho", chosen, "who=nobody");
		assertNotEquals(chosen, sessionCookie(ExampleApp.get("HttpChannel?action=flowrole&role=admin", chosen)));
		page("flowrole", chosen, "role=null");
	}
}
