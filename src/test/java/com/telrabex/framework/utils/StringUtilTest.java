/*
 * Checks the two encryption schemes of StringUtil. Settings values encrypt to lower-case hex and
 * decrypt back, and null passes through both ways. Action names are encrypted with a session
 * string, carry a "KDA__" prefix, and are decrypted without that prefix.
 */
package com.telrabex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** StringUtil's settings values and action names. */
public class StringUtilTest {

	@Test
	public void settingsAndActionValues() throws Exception {
		String value = "jdbc:mysql://127.0.0.1:3306/test";
		String setting = StringUtil.encrypt(value);
		assertTrue(setting, setting.matches("[0-9a-f]+"));
		assertEquals(value, StringUtil.decrypt(setting));
		assertNull(StringUtil.encrypt(null));
		assertNull(StringUtil.decrypt(null));
		// Input that is not hex decrypts to null instead of throwing.
		assertNull("a value that does not decrypt", StringUtil.decrypt("not-hex"));

		String action = StringUtil.actionEncryptS("hello", "SESSION-12345678");
		assertTrue(action, action.startsWith("KDA__"));
		// The session string takes part in the encryption, so the same name gives different text
		// for another session.
		assertNotEquals(action, StringUtil.actionEncryptS("hello", "SESSION-87654321"));
		// actionDecrypt expects the text after the "KDA__" prefix, which is cut off here before
		// decrypting.
		assertEquals("hello", StringUtil.actionDecrypt(action.substring("KDA__".length()), "SESSION-12345678"));
		assertEquals("a setting still decrypts after an action name was encrypted", value, StringUtil.decrypt(setting));
	}
}
