/*
 * Requests the flowreply action with name Bo and checks for status 200. It also checks that the
 * body is exactly the JSON that Reply puts under result, with no page around it.
 */
package com.telrabex.frameext.business.service;

import static org.junit.Assert.assertEquals;

import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** A BusinessService step answers with its JSON message. */
public class BusinessServiceTest {

	@Test
	public void stepWritesItsJsonMessage() throws Exception {
		ExampleApp.Response r = ExampleApp.get("HttpChannel?action=flowreply&name=Bo", null);
		assertEquals(200, r.status);
		assertEquals("{\"result\":\"Hello, Bo!\"}", r.body);
	}
}
