/*
 * Applies form settings from the framework's parameter map to the service registered under the
 * name "Form". It can switch FormLoader to cached loading and pass a validation symbol, a required
 * colour and a check colour to FormFiller as static settings, so they affect every later form.
 */
package com.telrabex.frameext.form.service;

import com.telrabex.frameext.form.FormFiller;
import com.telrabex.frameext.form.FormLoader;
import com.telrabex.framework.service.Service;

import java.util.HashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FormService implements Service {
	public FormService() {
	}

	public void destory() throws Exception {
	}

	public String getName() {
		return "Form";
	}

	public void initialize(HashMap paraMap) {
		String sStartService = (String) paraMap.get("StartService");
		String sUseCache = (String) paraMap.get("usecache");
		String validateSymbol = (String) paraMap.get("validatesymbol");
		String requiredColor = (String) paraMap.get("requiredcolor");
		String checkColor = (String) paraMap.get("checkcolor");
		// Settings apply only when StartService equals "true" ignoring case; a null validation
		// symbol or colour skips that FormFiller call, leaving its current setting as it was.
		if (sStartService.equalsIgnoreCase("true")) {
			if (sUseCache.equalsIgnoreCase("true"))
				FormLoader.setbUseCache(true);
			if (validateSymbol != null) {
				FormFiller.setValidateSymbol(validateSymbol);
			}
			if (requiredColor != null) {
				FormFiller.setRequiredValidate(requiredColor);
			}
			if (checkColor != null) {
				FormFiller.setCheckValidate(checkColor);
			}
		}

	}

	private static Logger logger = LogManager.getLogger(FormService.class.getName());
}
