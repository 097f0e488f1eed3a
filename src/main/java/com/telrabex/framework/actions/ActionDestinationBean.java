/*
 * Plain holder for one destination: its method, the return code it answers to, its target in
 * values, and a raw Map of extra attributes. The return code is kept as text, not as the int an
 * action returns.
 */
package com.telrabex.framework.actions;

import java.util.Map;

/**
 * Action的ActionDestination节点：按返回码选择的转向方式(forward、redirect、form)和目标。
 */
public class ActionDestinationBean {
	private String method = null;
	private String returnCode = null;
	private String values = null;
	private Map attrs = null;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public Map getAttrs() {
		return attrs;
	}

	public void setAttrs(Map attrs) {
		this.attrs = attrs;
	}
}
