/*
 * Checks that FormatUtil.format turns doubles and floats into short decimal strings and dates into
 * a date-time pattern, and returns every other value, including null, unchanged.
 */
package com.telrabex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

/** FormatUtil formats decimals and dates, and returns other values as they are. */
public class FormatUtilTest {

	@Test
	public void decimalsAndDates() {
		// Doubles are cut to at most two decimals and trailing zeros are dropped: 3.14159 gives
		// "3.14" and 7.0 gives "7".
		assertEquals("3.14", FormatUtil.format(3.14159d));
		assertEquals("7", FormatUtil.format(7.0d));
		assertEquals("2.5", FormatUtil.format(2.5f));
		assertEquals("2024-05-06 07:08:09", FormatUtil.format(Timestamp.valueOf("2024-05-06 07:08:09")));
		// A java.sql.Date uses the same pattern as a Timestamp, with midnight as its time.
		assertEquals("2024-05-06 00:00:00", FormatUtil.format(java.sql.Date.valueOf("2024-05-06")));
		BigDecimal d = new BigDecimal("7.50");
		// BigDecimal is not formatted; the value comes back with its scale of 2 kept.
		assertEquals(d, FormatUtil.format(d));
		assertEquals(5, FormatUtil.format(5));
		assertEquals("x", FormatUtil.format("x"));
		assertNull(FormatUtil.format(null));
	}
}
