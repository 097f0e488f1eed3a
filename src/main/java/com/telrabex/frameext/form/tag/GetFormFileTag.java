package com.telrabex.frameext.form.tag;

import com.telrabex.frameext.form.FormLoader;
import com.telrabex.frameext.form.OgnlTransform;

import java.util.Map;

public class GetFormFileTag implements VarTag {

	public String getHtml(String form1, Map map, String form2) {
		if (form2 == null || form2.equals(""))
			return "";
		form2 = OgnlTransform.applyOGNL(form2, map);
		// Spaces and quotes are stripped first, so name = "abc" becomes name=abc and loads form
		// abc. Zero or several '=' signs return "".
		String[] src = form2.replaceAll(" ", "").replaceAll("\"", "").split("=");
		if (src.length != 2)
			return "";

		FormLoader formLoader = new FormLoader();
		return formLoader.getForm(src[1]);
	}

}
