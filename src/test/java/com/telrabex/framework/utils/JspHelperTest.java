/*
 * Drives the example application over HTTP through ExampleApp and checks the page that the
 * support.show action forwards to. The body shows the single values, array values and error code
 * and message that the action left in its context.
 */
package com.telrabex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** The example's JSP, the actions' forward target, reads the ActionContext through JspHelper. */
public class JspHelperTest {

	@Test
	public void jspReadsValuesArraysAndErrors() throws Exception {
		// The repeated tags parameter reaches the page as one array, printed as [a, b], with count
		// 2.
		ExampleApp.Response r = ExampleApp.get("HttpChannel?action=support.show&name=Ann&tags=a&tags=b", null);
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("<p>name=Ann</p>"));
		assertTrue(r.body, r.body.contains("<p>tags=[a, b]</p>"));
		assertTrue(r.body, r.body.contains("<p>count=2</p>"));
		// When a name is given, no error is set, so both the code and the message print as null.
		assertTrue(r.body, r.body.contains("<p>error=null: null</p>"));

		// Without a name, tags is null and the action records SUPPORT-00001, but the status is
		// still 200: the error appears on the page, not as an HTTP error.
		r = ExampleApp.get("HttpChannel?action=support.show", null);
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("<p>tags=null</p>"));
		assertTrue(r.body, r.body.contains("<p>error=SUPPORT-00001: A name is required.</p>"));
	}
}
