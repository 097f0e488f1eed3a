/*
 * Runs the main method of the form package's Test class through ExampleApp.runMain, with a class
 * path made of only the locations of that class and of MVEL. It checks that what is printed is one
 * line of digits.
 */
package com.telrabex.frameext.form;

import static org.junit.Assert.assertTrue;

import com.telrabex.test.ExampleApp;

import java.io.File;

import org.mvel2.MVEL;

/** form/Test.main, run from the built classes, prints its MVEL timing in milliseconds. */
public class TestMainTest {

	@org.junit.Test
	public void mainPrintsTheElapsedMilliseconds() throws Exception {
		String cp = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
				+ new File(MVEL.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String printed = ExampleApp.runMain(Test.class, cp);
		assertTrue(printed, printed.matches("\\d+\\R"));
	}
}
