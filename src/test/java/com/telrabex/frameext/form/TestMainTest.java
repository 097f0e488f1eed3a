package com.telrabex.frameext.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.mvel2.MVEL;

/** form/Test.main, run from the built classes, prints its MVEL timing in milliseconds. */
public class TestMainTest {

	@org.junit.Test
	public void mainPrintsTheElapsedMilliseconds() throws Exception {
		String cp = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
				+ new File(MVEL.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File out = File.createTempFile("test-main", ".txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				Test.class.getName()).redirectErrorStream(true).redirectOutput(out).start();
		int exit = p.waitFor();
		String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		System.out.print("form/Test.main printed: " + printed);
		assertEquals(printed, 0, exit);
		assertTrue(printed, printed.matches("\\d+\\R"));
	}
}
