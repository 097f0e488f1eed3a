/*
 * Points the app context at an empty temp folder and checks the order in which FormLoader.getForm
 * looks: the jar manifest is first found on the class path, then shadowed by a copy under
 * WEB-INF/classes, and then by one under WEB-INF. A name found nowhere gives an empty string.
 */
package com.telrabex.frameext.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.framework.core.FrameworkConstant;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** FormLoader looks under WEB-INF, then WEB-INF/classes, then on the class path. */
public class FormLoaderTest {

	static void write(Path file, String text) throws Exception {
		// The temp folder starts empty, so the parent folders must be made first.
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes("UTF-8"));
	}

	@Test
	public void formsAreFoundUnderWebInfThenClassesThenTheClassPath() throws Exception {
		Path app = Files.createTempDirectory("formapp");
		FrameworkConstant.setAppContextPath(app.toString());
		// The file is written as UTF-8, and this encoding lets 表单 read back unchanged.
		FrameworkConstant.setEncoding("UTF-8");
		String name = "META-INF/MANIFEST.MF";
		FormLoader loader = new FormLoader();
		assertTrue(loader.getForm(name).contains("Manifest-Version"));
		write(app.resolve("WEB-INF/classes/" + name), "classes");
		assertEquals("classes", loader.getForm(name));
		write(app.resolve("WEB-INF/" + name), "表单");
		assertEquals("表单", loader.getForm(name));
		assertEquals("", loader.getForm("forms/none.html"));
	}
}
