/*
 * Tests FormTransform from two sides: through HTTP actions of the example app that render a form
 * destination, and through direct transformString and transform calls. The direct calls cover
 * customtag includes, looptag loops, removal of the setting block, showhtml stripping and the
 * reuse of one instance. write puts a template into the app's WEB-INF/forms/form folder, which
 * transform reaches as forms/form/ plus the name.
 */
package com.telrabex.frameext.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A "form" destination renders its template through FormLoader, FormTransform and FormFiller. */
public class FormTransformTest {
	/**
	 * Opening text of an include tag, ending at name=; callers append a quoted form name and the
	 * closing />.
	 */
	private static final String TAG = "<customtag var=\"f\" delegation=\"com.telrabex.frameext.form.tag.GetFormFileTag\" name=";

	@Test
	public void formDestinationRendersTheFilledTemplate() throws Exception {
		// formDemo shows hobby and city choices from form_code, so the codes are loaded and the
		// cache is cleared first.
		FormFillerTest.loadCodes();
		String b = ExampleApp.get("HttpChannel?action=formDemo&user=Ann&rows=3", null).body;
		assertTrue(b, b.contains("<H1>Member form</H1>"));
		assertTrue(b, b.contains("<P>User: Ann</P>"));
		// rows=3 gives three rows and no fourth.
		assertTrue(b, b.contains("<TD>row 3</TD>") && b.contains("<TD>3-2</TD>") && !b.contains("row 4"));
		assertTrue(b, b.contains("<INPUT data-validation-engine=\"validate[required]\" maxlength=\"20\" name=\"name\""
				+ " placeholder=\"Your name\" type=\"text\" value=\"Ann\"><FONT color=\"red\">*</FONT>"));
		assertTrue(b, b.contains("<INPUT checked name=\"hobby\" type=\"checkbox\" value=\"03\">Sport</INPUT>"));
		assertTrue(b, b.contains("<OPTION selected value=\"20\">Fuzhou(20)</OPTION>"));
		assertTrue(b, b.contains("<SELECT name=\"level\"><OPTION selected value=\"Senior\">Senior</OPTION>"));
		assertFalse(b, b.contains("Form Setting") || b.contains("<var"));
	}

	@Test
	public void destinationAndContextMakeTheFormReadonly() throws Exception {
		FormFillerTest.loadCodes();
		String b = ExampleApp.get("HttpChannel?action=formView", null).body;
		assertTrue(b, b.contains("name=\"name\" placeholder=\"Your name\" readonly=\"true\""));
		assertTrue(b, b.contains("<SELECT disabled=\"true\" name=\"city\">"));
		// formView renders readonly fields without the HTML, HEAD and BODY wrapper.
		assertFalse(b, b.contains("<HTML>") || b.contains("<HEAD>") || b.contains("<BODY>") || b.contains("</BODY>"));
		// The FORM_IS_READONLY request parameter makes formDemo readonly while keeping the whole
		// page.
		b = ExampleApp.get("HttpChannel?action=formDemo&FORM_IS_READONLY=true", null).body;
		assertTrue(b, b.contains("<HTML>") && b.contains("name=\"name\" placeholder=\"Your name\" readonly=\"true\""));
		b = ExampleApp.get("HttpChannel?action=formDemo", null).body;
		assertTrue(b, b.contains("name=\"name\" placeholder=\"Your name\" type=\"text\""));
		// Without the flag, the code field is still readonly through its own setting.
		assertTrue(b, b.contains("<INPUT name=\"code\" readonly=\"true\""));
	}

	@Test
	public void customTagsIncludeFormsNamedByMapValues() throws Exception {
		ExampleApp.start();
		// "#{inner}" takes the form name from the map, and "in @{x}" is evaluated in the included
		// form, giving "in X".
		write("t-outer.html", "[" + TAG + "\"#{inner}\"/>]");
		write("t-inner.html", "in @{x}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("inner", "forms/form/t-inner.html");
		map.put("x", "X");
		assertEquals("A[in X]Z", new FormTransform().transformString("A" + TAG + "\"forms/form/t-outer.html\" />Z", map));
		// A name that resolves to no map entry leaves nothing in place of the tag.
		assertEquals("AZ", new FormTransform().transformString("A" + TAG + "\"#{none}\"/>Z", map));
	}

	@Test
	public void loopTagsCopyTheirBodiesWithTheIndex() throws Exception {
		ExampleApp.start();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("n", Integer.valueOf(3));
		map.put("bad", "x");
		// Item names in a body are replaced by the index, and both bounds are included. R runs
		// 1..2 with C 1..n=3, giving "1.1 1.2 1.3 |" twice. K runs 5 down to 1 in steps of -2,
		// giving 531. for2 "bad" is no number, so Z yields nothing. i runs 0..3 in steps of 2,
		// giving 0 and 2.
		String form = "<looptag item=\"R\" for1=\"1\" for2=\"2\"><looptag1 item=\"C\" for1=\"1\" for2=\"n\">R.C </looptag1>|</looptag>\n"
				+ "<looptag2 item=\"K\" for1=\"5\" for2=\"1\" for3=\"-2\">K</looptag2>\n"
				+ "<looptag3 item=\"Z\" for1=\"1\" for2=\"bad\">Z</looptag3>.\n"
				+ "<looptag item=\"i\" for1=\"0\" for2=\"n\" for3=\"2\">\n<b>i</b>\n</looptag>";
		assertEquals("1.1 1.2 1.3 |2.1 2.2 2.3 |\n531\n.\n\n<b>0</b>\n\n<b>2</b>\n",
				new FormTransform().transformString(form, map));
	}

	@Test
	public void settingBlockIsCutOutAndShowhtmlFalseStripsThePage() throws Exception {
		ExampleApp.start();
		write("t-page.html", "<html><head><title>T</title></head><body><p><input name=\"a\" readonly=\"false\"></p>\n"
				+ "<!--Form Setting Start-->\n<var name=\"a\" value=\"'v'\"/>\n<!--Form Setting End-->\n</body></html>");
		// showhtml "false" drops the html, head and body tags but keeps the title. The field's
		// readonly="false" is removed and its value is filled in.
		String html = new FormTransform().transform("forms/form/t-page.html", "false", new HashMap());
		assertTrue(html, html.contains("<TITLE>T</TITLE>") && html.contains("<P><INPUT name=\"a\"  value=\"v\"></P>"));
		assertFalse(html, html.contains("<HTML>") || html.contains("<HEAD>") || html.contains("</BODY>"));
		assertFalse(html, html.contains("Setting") || html.contains("var"));
		// A page with no setting block comes back with its lower-case markup as written, and only
		// the @{} expression is evaluated.
		write("t-page.html", "<html><body><p>@{1 + 1}</p></body></html>");
		assertEquals("<html><body><p>2</p></body></html>",
				new FormTransform().transform("forms/form/t-page.html", "false", new HashMap()));
	}

	/**
	 * The timeout makes a hang fail this test instead of stalling the run.
	 */
	@Test(timeout = 30000)
	public void aReusedInstanceRendersEachFormAfresh() throws Exception {
		ExampleApp.start();
		write("t-inner.html", "in");
		FormTransform t = new FormTransform();
		String form = "A" + TAG + "\"forms/form/t-inner.html\"/>Z";
		assertEquals("AinZ", t.transformString(form, new HashMap()));
		// The same form rendered twice by one instance gives the same text, so nothing from the
		// first include carries into the second.
		assertEquals("AinZ", t.transformString(form, new HashMap()));
		String filled = t.transformString("<p><input name=\"a\"><!--Form Setting Start-->\n<var name=\"a\" value=\"'v'\"/>\n"
				+ "<!--Form Setting End--></p>", new HashMap());
		assertTrue(filled, filled.contains("value=\"v\""));
		assertEquals("<p>2</p>", t.transformString("<p>@{1 + 1}</p>", new HashMap()));
		// A step of zero copies nothing, so the result is the bare brackets.
		assertEquals("[]", t.transformString("[<looptag item=\"i\" for1=\"1\" for2=\"1\" for3=\"0\">i</looptag>]", new HashMap()));
	}

	static void write(String name, String text) throws Exception {
		// The path comes from the app context path, so ExampleApp.start must have run first.
		Files.write(Paths.get(FrameworkConstant.getAppContextPath(), "WEB-INF", "forms", "form", name), text.getBytes("UTF-8"));
	}
}
