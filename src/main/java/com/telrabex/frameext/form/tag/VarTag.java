package com.telrabex.frameext.form.tag;

import java.util.Map;

public interface VarTag {
	/**
	 * Returns HTML for the tag; GetFormFileTag substitutes map values into tagText.
	 */
	String getHtml(String varName, Map map, String tagText);
}
