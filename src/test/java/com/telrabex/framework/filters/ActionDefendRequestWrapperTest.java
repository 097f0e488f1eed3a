/*
 * Logs in, then checks the flowwho page rendered for that session. Its link and hidden action
 * field must carry KDA__ values, both must run the action for the session, and a shortened value
 * must get the decryption-failure page. Without a session cookie the page keeps its plain action
 * names.
 */
package com.telrabex.framework.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrabex.test.ExampleApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Rendered forms carry KDA__ actions for the session, and requests are decrypted where they enter. */
public class ActionDefendRequestWrapperTest {

	private static String body(String query, String cookie) throws Exception {
		ExampleApp.Response r = ExampleApp.get("HttpChannel?action=" + query, cookie);
		assertEquals(query, 200, r.status);
		return r.body;
	}

	private static String encrypted(String regex, String page) {
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void sessionFormsCarryEncryptedActionsThatRun() throws Exception {
		// without session values the form keeps its plain actions
		String plain = body("flowwho", null);
		assertTrue(plain, plain.contains("HttpChannel?action=flowwho\"") && plain.contains("value=\"flowwho\""));

		String cookie = null;
		for (String c : ExampleApp.get("HttpChannel?action=flowlogin&name=Di", null).cookies) {
			// Keeps the last memsessionid cookie set, the one a browser would send back.
			cookie = c.startsWith("memsessionid=") ? c.split(";")[0] : cookie;
		}
		String page = body("flowwho", cookie);
		String link = encrypted("HttpChannel\\?action=(KDA__\\w+)\"", page);
		String hidden = encrypted("<input type=\"hidden\" name=\"action\" value=\"(KDA__\\w+)\">", page);
		assertFalse(page, page.contains("flowwho"));

		assertTrue(body(link, cookie).contains("who=Di userName=Di"));
		assertTrue(body(hidden, cookie).contains("who=Di userName=Di"));
		// Dropping the last two characters alters the encrypted value, so decrypting it for the
		// session fails.
		String changed = body(link.substring(0, link.length() - 2), cookie);
		assertTrue(changed, changed.contains("可能因Session登录信息失效引起业务逻辑解密失败，请重新登录后再试。"));
	}
}
