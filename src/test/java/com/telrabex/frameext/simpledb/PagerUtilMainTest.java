package com.telrabex.frameext.simpledb;

import static org.junit.Assert.assertTrue;

import com.telrabex.test.ExampleApp;

import java.io.File;

import org.junit.Test;

/** PagerUtil.main, run from the built classes, prints the select list of its sample SQL. */
public class PagerUtilMainTest {

	@Test
	public void mainPrintsTheSelectListMatch() throws Exception {
		String cp = new File(PagerUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String printed = ExampleApp.runMain(PagerUtil.class, cp);
		assertTrue(printed, printed.matches("SELECT T\\.COURSE_ID, T\\.COURSE_CODE, T\\.COURSE_NAME, [^\\n]*"
				+ "SUM\\(T\\.CAM\\+T\\.EAM\\+T\\.TAM\\+T\\.CCM\\+T\\.ECM\\+T\\.TCM\\)  PAYMENT  FROM\\R"));
	}
}
