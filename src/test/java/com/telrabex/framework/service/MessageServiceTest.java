/*
 * Checks MessageService against the example's message.properties and against two files written
 * into the app's WEB-INF/properties. initialize treats the remaining parameters (a, b) as file
 * paths and loads them only when StartService is true. A message is then filled with one, two or
 * three values, or from an array.
 */
package com.telrabex.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/** MessageService loads the files named in its service and fills {0}..{n}. */
public class MessageServiceTest {

	@Test
	public void serviceLoadsEachNamedFile() throws Exception {
		ExampleApp.start();
		// the example's message.properties; without values the {n} marks are dropped
		assertEquals("Welcome , you have  new .", MessageService.getMessage("flow.welcome"));

		File dir = new File(FrameworkConstant.getAppContextPath(), "WEB-INF/properties");
		// The files go into the running app's directory because the parameters give paths relative
		// to the app context path.
		Files.write(new File(dir, "flow-a.properties").toPath(), "flow.a=A\n".getBytes("UTF-8"));
		Files.write(new File(dir, "flow-b.properties").toPath(), "flow.b=B\n".getBytes("UTF-8"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "MessageService");
		params.put("StartService", "false");
		params.put("a", "/WEB-INF/properties/flow-a.properties");
		new MessageService().initialize(params);
		// With StartService false nothing is loaded, so flow.a is still unknown.
		assertNull(MessageService.getMessage("flow.a"));
		params.put("StartService", "true");
		params.put("b", "/WEB-INF/properties/flow-b.properties");
		// A fresh initialize with StartService true loads both files, including the one skipped
		// just before.
		new MessageService().initialize(params);
		assertEquals("A", MessageService.getMessage("flow.a"));
		assertEquals("B", MessageService.getMessage("flow.b"));
	}

	@Test
	public void getMessageFillsItsParameters() throws Exception {
		ExampleApp.start();
		String key = "flow.welcome";
		// Later values that are not given leave their marks empty, as happens with no values at
		// all.
		assertEquals("Welcome Ann, you have  new .", MessageService.getMessage(key, "Ann"));
		assertEquals("Welcome Ann, you have 2 new .", MessageService.getMessage(key, "Ann", "2"));
		assertEquals("Welcome Ann, you have 2 new mails.", MessageService.getMessage(key, "Ann", "2", "mails"));
		assertEquals("Welcome Ann, you have 2 new mails.", MessageService.getMessage(key, new String[] { "Ann", "2", "mails" }));
		assertNull(MessageService.getMessage("flow.none", "Ann"));
	}
}
