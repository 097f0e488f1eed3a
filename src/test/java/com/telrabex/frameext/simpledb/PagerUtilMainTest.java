package com.telrabex.frameext.simpledb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** PagerUtil.main, run from the built classes, prints the select list of its sample SQL. */
public class PagerUtilMainTest {

	@Test
	public void mainPrintsTheSelectListMatch() throws Exception {
		String cp = new File(PagerUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		File out = File.createTempFile("pagerutil-main", ".txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				PagerUtil.class.getName()).redirectErrorStream(true).redirectOutput(out).start();
		int exit = p.waitFor();
		String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		System.out.print("PagerUtil.main printed: " + printed);
		assertEquals(printed, 0, exit);
		assertTrue(printed, printed.matches("SELECT T\\.COURSE_ID, T\\.COURSE_CODE, T\\.COURSE_NAME, [^\\n]*"
				+ "SUM\\(T\\.CAM\\+T\\.EAM\\+T\\.TAM\\+T\\.CCM\\+T\\.ECM\\+T\\.TCM\\)  PAYMENT  FROM\\R"));
	}
}
