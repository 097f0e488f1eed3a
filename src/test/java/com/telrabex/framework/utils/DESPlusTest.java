package com.telrabex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * DESPlus. The expected hex values come from openssl (des-cbc, the key bytes as key and IV).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DESPlusTest {

	@Test
	public void a_defaultKeyThenGivenKey() throws Exception {
		assertEquals("01b5e4d2e7a185f4", DESPlus.encrypt("hello"));
		// The second flag switches the output to upper-case hex: the same digits as the default
		// call, only in upper case.
		assertEquals("01B5E4D2E7A185F4", DESPlus.encrypt("hello", false, true));
		assertEquals("hello", DESPlus.decrypt("01b5e4d2e7a185f4"));
		assertEquals("url-encoded and lower-cased first", "a+b%2f", DESPlus.decrypt(DESPlus.encrypt("A B/", true, false)));

		assertEquals("82fb261c88ee09d7", DESPlus.encrypt("张三", "11111111"));
		assertEquals("张三", DESPlus.decrypt("82fb261c88ee09d7", "11111111"));
		// The literal text "null" encrypts to an empty string, and a null input to decrypt also
		// gives an empty string.
		assertEquals("", DESPlus.encrypt("null", "11111111"));
		assertEquals("", DESPlus.decrypt(null, "11111111"));
		assertEquals("the default key outlives a keyed call", "hello", DESPlus.decrypt(DESPlus.encrypt("hello")));
	}

	@Test
	public void b_keyFromUserId() {
		// Keys are always eight characters: null or empty ids give eight zeros, shorter ids are
		// left-padded with zeros ("abc" becomes "00000abc"), and longer ids keep their last eight
		// ("0123456789" becomes "23456789").
		assertEquals("00000000", DESPlus.buildKeyByUserId(null));
		assertEquals("00000000", DESPlus.buildKeyByUserId(""));
		assertEquals("00000abc", DESPlus.buildKeyByUserId("abc"));
		assertEquals("23456789", DESPlus.buildKeyByUserId("0123456789"));
	}

	@Test
	public void c_mainPrintsTheRoundTrip() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// main writes to System.out, so a UTF-8 stream is swapped in to compare the Chinese text;
		// the finally block restores the real stream even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			DESPlus.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		// main encrypts the same text with the same key as the first test, so it prints the same
		// 16 hex digits.
		assertTrue(printed, printed.contains("加密后的数据为:82fb261c88ee09d7, length:16"));
		assertTrue(printed, printed.contains("解密后的数据:张三"));
	}
}
