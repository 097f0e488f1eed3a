/*
 * Renders small templates through FormTransform.transform and asserts on the markup FormFiller
 * produces. It checks values from expressions, choices for checkboxes, radios and selects taken
 * from the markup, from codesrcsql queries or from cachedata, readonly set by the form flag or by
 * each field, and the marks added for validate and check. render writes a body plus a setting
 * block between the Form Setting Start and End comments into t-fill.html, then transforms that
 * file. In the output, tag names come back upper-case and attributes are sorted by name, so each
 * expected string is written that way.
 */
package com.telrabex.frameext.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.test.ExampleApp;

import example.form.FormCodeCache;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** FormFiller: values, choices from the markup, codesrcsql and cachedata, readonly and the marks. */
public class FormFillerTest {
	/**
	 * A whole attribute, reused by two selects; ordering by ordidx makes the options come out as
	 * 10 and then 20.
	 */
	private static final String CITY_SQL = "codesrcsql=\"select code, name from form_code where code_type='CITY' order by ordidx\"";

	/** Fills form_code from the example's SQL and drops the cached codes, so the next cachedata read misses. */
	static void loadCodes() throws Exception {
		ExampleApp.loadSql("form.sql");
		// Dropping the cached codes makes the next cachedata read go to the database, and the
		// assertion at the end of the checkbox test shows the key is filled again afterwards.
		CachedFactory.getCached().delete(FormCodeCache.KEY);
	}

	/**
	 * The "true" passed to transform keeps the html and body wrapper. readonly is the form-wide
	 * flag, star set to "false" removes the marks, and values are the variables the value
	 * expressions read.
	 */
	private static String render(String body, String settings, String readonly, String star, Map<String, Object> values) throws Exception {
		// start comes first because write builds its path from the app context path.
		ExampleApp.start();
		FormTransformTest.write("t-fill.html", "<html><body>" + body + "<!--Form Setting Start-->\n" + settings
				+ "\n<!--Form Setting End--></body></html>");
		return new FormTransform().transform("forms/form/t-fill.html", "true", readonly, star, values);
	}

	@Test
	public void fieldsTakeTheirValueExpressions() throws Exception {
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("n", "张三");
		v.put("memo", "new");
		// The value attributes in the settings are expressions over the map: n gives 张三, "n + '!'"
		// gives 张三!, and "missing" names no entry. maxlength and title are copied onto the
		// element.
		String html = render("<p>姓名<input name=\"a\" value=\"old\"><input type=\"hidden\" name=\"h\" value=\"keep\">"
				+ "<input type=\"password\" name=\"p\"><textarea name=\"t\">old</textarea><textarea name=\"e\"></textarea></p>",
				"<var name=\"a\" value=\"n\" maxlength=\"8\" title=\"Name\"/>\n<var name=\"h\" value=\"missing\"/>\n"
				+ "<var name=\"p\" value=\"n + '!'\"/>\n<var name=\"t\" value=\"memo\"/>\n<var name=\"e\" value=\"memo\" maxlength=\"9\"/>", "", "", v);
		// h keeps its markup value "keep" because its expression found nothing. The password input
		// still gets a value, and each textarea's text is replaced.
		assertTrue(html, html.contains("<P>姓名<INPUT maxlength=\"8\" name=\"a\" title=\"Name\" value=\"张三\">"
				+ "<INPUT name=\"h\" type=\"hidden\" value=\"keep\"><INPUT name=\"p\" type=\"password\" value=\"张三!\">"
				+ "<TEXTAREA name=\"t\">new</TEXTAREA><TEXTAREA maxlength=\"9\" name=\"e\">new</TEXTAREA></P>"));
	}

	@Test
	public void checkboxesAndRadiosComeFromTheMarkupTheDatabaseOrTheCache() throws Exception {
		loadCodes();
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("agree", "Y,N");
		v.put("hobby", "01,03");
		v.put("sex", "2");
		// "Y,N" is a comma list of checked values. The box whose value is "N," stays unchecked, so
		// each item is matched whole. The CHECKBOX box with value X loses the checked it had in
		// the markup.
		String html = render("<p><input type=\"checkbox\" name=\"agree\" value=\"Y\"><input type=\"checkbox\" name=\"agree\" value=\"N,\">"
				+ "<input type=\"CHECKBOX\" name=\"agree\" value=\"X\" checked></p><p><input type=\"checkbox\" name=\"hobby\"></p>"
				+ "<p><input type=\"radio\" name=\"sex\"></p>",
				"<var name=\"agree\" value=\"agree\"/>\n<var name=\"hobby\" value=\"hobby\" codesrcsql=\"select code, name from form_code"
				+ " where code_type='HOBBY' order by ordidx\"/>\n<var name=\"sex\" value=\"sex\" cachedata=\"form_codes,SEX\" check=\"x\"/>", "", "", v);
		assertTrue(html, html.contains("<P><INPUT checked name=\"agree\" type=\"checkbox\" value=\"Y\">"
				+ "<INPUT name=\"agree\" type=\"checkbox\" value=\"N,\"><INPUT name=\"agree\" type=\"CHECKBOX\" value=\"X\"></P>"));
		// The single hobby box is turned into one box per HOBBY row with the name as its text, and
		// 01 and 03 are checked.
		assertTrue(html, html.contains("<P><INPUT checked name=\"hobby\" type=\"checkbox\" value=\"01\">Reading</INPUT>"
				+ "<INPUT name=\"hobby\" type=\"checkbox\" value=\"02\">Music</INPUT>"
				+ "<INPUT checked name=\"hobby\" type=\"checkbox\" value=\"03\">Sport</INPUT></P>"));
		// The check attribute is copied onto each radio, and a blue star follows the last one.
		assertTrue(html, html.contains("<P><INPUT check=\"x\" name=\"sex\" type=\"radio\" value=\"1\">Male</INPUT>"
				+ "<INPUT check=\"x\" checked name=\"sex\" type=\"radio\" value=\"2\">Female</INPUT><FONT color=\"blue\">*</FONT></P>"));
		assertNotNull(CachedFactory.getCached().get(FormCodeCache.KEY));
	}

	@Test
	public void selectOptionsComeFromTheDatabaseOrTheCache() throws Exception {
		loadCodes();
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("city", "20");
		v.put("level", "Senior");
		// city keeps its markup option 00 but not its selected. emptyoption adds an empty-valued
		// "-- 请选择 --" after it, and the default display is "code - name".
		String html = render("<p><select name=\"city\"><option value=\"00\" selected>None</option></select>"
				+ "<select name=\"level\"></select><select name=\"c3\"></select></p>",
				"<var name=\"city\" value=\"city\" " + CITY_SQL + " emptyoption=\"true\"/>\n"
				+ "<var name=\"level\" value=\"level\" cachedata=\"form_codes,LEVEL\" valuefield=\"2\" codevisible=\"right\"/>\n"
				+ "<var name=\"c3\" value=\"city\" " + CITY_SQL + " codevisible=\"false\"/>", "", "", v);
		assertTrue(html, html.contains("<SELECT name=\"city\"><OPTION value=\"00\">None</OPTION><OPTION value=\"\">-- 请选择 --</OPTION>"
				+ "<OPTION value=\"10\">10 - Xiamen</OPTION><OPTION selected value=\"20\">20 - Fuzhou</OPTION></SELECT>"));
		// valuefield="2" takes the option value from the second column, and codevisible="right"
		// shows the other column in parentheses after it, for example Senior(B).
		assertTrue(html, html.contains("<SELECT name=\"level\"><OPTION selected value=\"Senior\">Senior(B)</OPTION>"
				+ "<OPTION value=\"Junior\">Junior(A)</OPTION></SELECT>"));
		// codevisible="false" shows the name alone, and without emptyoption there is no empty
		// choice.
		assertTrue(html, html.contains("<SELECT name=\"c3\"><OPTION value=\"10\">Xiamen</OPTION><OPTION selected value=\"20\">Fuzhou</OPTION></SELECT>"));
	}

	@Test
	public void readonlyComesFromTheFormFlagOrTheField() throws Exception {
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("x", "locked");
		String body = "<p><input name=\"a\"><input name=\"b\"><textarea name=\"t\"></textarea><select name=\"s\"></select>"
				+ "<input type=\"radio\" name=\"r\" value=\"1\"></p>";
		String settings = "<var name=\"a\" readonly=\"x == 'locked'\"/>\n<var name=\"b\" readonly=\"x == 'open'\"/>\n"
				+ "<var name=\"s\" readonly=\"true\"/>";
		// With the flag empty, each field's readonly expression is evaluated: a matches and gets
		// readonly, b does not. The select gets disabled rather than readonly.
		assertTrue(render(body, settings, "", "", v).contains("<P><INPUT name=\"a\" readonly=\"true\"><INPUT name=\"b\">"
				+ "<TEXTAREA name=\"t\"></TEXTAREA><SELECT disabled=\"true\" name=\"s\"></SELECT><INPUT name=\"r\""));
		// With the form flag "true", every text field and textarea is readonly, and the select and
		// radio are disabled.
		assertTrue(render(body, settings, "true", "", v).contains("<P><INPUT name=\"a\" readonly=\"true\"><INPUT name=\"b\" readonly=\"true\">"
				+ "<TEXTAREA name=\"t\" readonly=\"true\"></TEXTAREA><SELECT disabled=\"true\" name=\"s\"></SELECT>"
				+ "<INPUT disabled=\"true\" name=\"r\""));
	}

	@Test
	public void validateAndCheckSettingsMarkTheFields() throws Exception {
		String body = "<p><input name=\"a\"></p><span><input name=\"b\"></span><div><input name=\"c\"></div>"
				+ "<table><tr><td><input name=\"d\"></td></tr></table><p><input name=\"e\"></p><b><input name=\"f\"></b>";
		String settings = "<var name=\"a\" validate=\"required,custom[number]\"/>\n<var name=\"b\" validate=\"custom[email]\"/>\n"
				+ "<var name=\"c\" check=\"notnull\"/>\n<var name=\"d\" validate=\"required\" check=\"x\"/>\n"
				+ "<var name=\"e\" validate=\"required\" needmarksymbol=\"false\"/>\n<var name=\"f\" validate=\"required\"/>";
		String html = render(body, settings, "", "", new HashMap<String, Object>());
		// A validate list becomes data-validation-engine="validate[...]". A list that holds
		// required gives a red star; a validate without required, or a check alone, gives a blue
		// star.
		assertTrue(html, html.contains("<P><INPUT data-validation-engine=\"validate[required,custom[number]]\" name=\"a\"><FONT color=\"red\">*</FONT></P>"
				+ "<SPAN><INPUT data-validation-engine=\"validate[custom[email]]\" name=\"b\"><FONT color=\"blue\">*</FONT></SPAN>"
				+ "<DIV><INPUT check=\"notnull\" name=\"c\"><FONT color=\"blue\">*</FONT></DIV>"));
		// d has both required and check, and only one red star is added.
		assertTrue(html, html.contains("<INPUT check=\"x\" data-validation-engine=\"validate[required]\" name=\"d\"><FONT color=\"red\">*</FONT></TD>"));
		// e has needmarksymbol="false". f sits inside a B element, and neither gets a mark, while
		// the fields inside P, SPAN, DIV and TD do.
		assertTrue(html, html.contains("<P><INPUT data-validation-engine=\"validate[required]\" name=\"e\"></P>"
				+ "<B><INPUT data-validation-engine=\"validate[required]\" name=\"f\"></B>"));
		// With star "false" no FONT mark is written, but the check attribute stays on c.
		html = render(body, settings, "", "false", new HashMap<String, Object>());
		assertFalse(html, html.contains("<FONT"));
		assertTrue(html, html.contains("<INPUT check=\"notnull\" name=\"c\">"));
	}
}
