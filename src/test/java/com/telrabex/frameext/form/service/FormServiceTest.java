/*
 * Initializes FormService twice with the same parameters, first with StartService "false" and then
 * "TRUE", and renders f.html from a temp app folder after each. The first render still shows the
 * default red star, so none of the settings took effect. The second shows the "#" symbol and the
 * green and gray colours, and it keeps serving the cached form.
 */
package com.telrabex.frameext.form.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.form.FormTransform;
import com.telrabex.framework.core.FrameworkConstant;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.Test;

/** FormService's settings: usecache switches FormLoader's cache on, the marks take its symbol and colours. */
public class FormServiceTest {

	@Test
	public void settingsApplyOnlyWhenTheServiceStarts() throws Exception {
		Path app = Files.createTempDirectory("formapp");
		FrameworkConstant.setAppContextPath(app.toString());
		FrameworkConstant.setEncoding("UTF-8");
		Path form = app.resolve("WEB-INF/f.html");
		Files.createDirectories(form.getParent());
		String settings = "<!--Form Setting Start-->\n<var name=\"a\" validate=\"required\"/>\n<var name=\"b\" check=\"x\"/>\n<!--Form Setting End-->";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("StartService", "false");
		params.put("usecache", "true");
		params.put("validatesymbol", "#");
		params.put("requiredcolor", "green");
		params.put("checkcolor", "gray");
		new FormService().initialize(params);
		Files.write(form, ("<p>one<input name=\"a\"></p>" + settings).getBytes("UTF-8"));
		assertTrue(render().contains("<P>one<INPUT data-validation-engine=\"validate[required]\" name=\"a\"><FONT color=\"red\">*</FONT></P>"));

		// The upper-case TRUE still starts the service.
		params.put("StartService", "TRUE");
		new FormService().initialize(params);
		Files.write(form, ("<p>two<input name=\"a\"><input name=\"b\"></p>" + settings).getBytes("UTF-8"));
		String html = render();
		assertTrue(html, html.contains("<P>two<INPUT data-validation-engine=\"validate[required]\" name=\"a\"><INPUT check=\"x\" name=\"b\">"
				+ "<FONT color=\"green\">#</FONT><FONT color=\"gray\">#</FONT></P>"));
		// The file is overwritten, yet the render matches the earlier output, so the form came
		// from FormLoader's cache.
		Files.write(form, "three".getBytes("UTF-8"));
		assertEquals(html, render());
	}

	private static String render() {
		// "f.html" is looked up under WEB-INF, where the test wrote it.
		return new FormTransform().transform("f.html", "true", new HashMap());
	}
}
