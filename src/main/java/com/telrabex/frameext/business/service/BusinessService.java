/*
 * Base class for services. Subclasses implement execute and return a status code such as ERROR 0,
 * SUCCESS 1 or AJAX 88. They collect output in this instance's json object through putMessage, and
 * writeMessage sends it.
 */
package com.telrabex.frameext.business.service;

import com.alibaba.fastjson.JSONObject;
import com.telrabex.framework.context.ActionContext;

import java.io.IOException;

/**
 * service执行入口类，所有service必须继承此类。
 */

public abstract class BusinessService {

	public final int ERROR = 0;

	public final int SUCCESS = 1;

	// 下发ajax请求
	public final int AJAX = 88;

	public final String REPLACE = "U";

	public final String ADD = "A";

	public final static String RESULT = "result";

	public JSONObject json = new JSONObject();

	public void putMessage(String key, String message) {
		json.put(key, message);
	}

	public void writeMessage(ActionContext ac) throws IOException {
		// If nothing was put into json, writeMessage writes nothing, so the response body is left
		// untouched.
		if (!json.isEmpty())
			ac.getHttpResponse().getWriter().print(json.toString());
	}

	public abstract int execute(ActionContext ac) throws Exception;

}
