package com.telrabex.frameext.form.tag;

import java.util.Map;

public interface VarTag {
	/**
	 * Returns HTML for the tag; GetFormFileTag substitutes map values into form2.
	 */
	String getHtml(String form1, Map map, String form2);
}
