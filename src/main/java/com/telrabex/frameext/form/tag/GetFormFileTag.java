/*
 * Expands the tag text with map values through OgnlTransform, then returns the form a new
 * FormLoader loads for the name after "=", or an empty string.
 */
package com.telrabex.frameext.form.tag;

import com.telrabex.frameext.form.FormLoader;
import com.telrabex.frameext.form.OgnlTransform;

import java.util.Map;

public class GetFormFileTag implements VarTag {

	public String getHtml(String varName, Map map, String tagText) {
		if (tagText == null || tagText.equals(""))
			return "";
		tagText = OgnlTransform.applyOGNL(tagText, map);
		// Spaces and quotes go first, so file = "a.htm" splits into file and a.htm; text with no
		// "=" or two of them gives a length other than 2.
		String[] src = tagText.replaceAll(" ", "").replaceAll("\"", "").split("=");
		if (src.length != 2)
			return "";

		FormLoader formLoader = new FormLoader();
		return formLoader.getForm(src[1]);
	}

}
