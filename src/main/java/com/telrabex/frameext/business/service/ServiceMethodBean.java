/*
 * Holds a service method's dispatch settings as three parallel arrays taken from its @Dispatch,
 * where index i pairs a type with a url and a return value. For example, save gives {FORWARD,
 * REDIRECT}, two urls and {1, 2}. A method without @Dispatch leaves all three null.
 */
package com.telrabex.frameext.business.service;

import com.telrabex.frameext.business.service.annotate.DispatchType;

/**
 * service方法的转发设置，来自方法上的@Dispatch。
 */
public class ServiceMethodBean {

	/** 转发类型 */
	private DispatchType[] dispatchType;

	/** 转发路径 */
	private String[] url;

	/** 与转发类型对应的方法返回值 */
	private int[] returnValue;

	public DispatchType[] getDispatchType() {
		return dispatchType;
	}

	public void setDispatchType(DispatchType[] dispatchType) {
		this.dispatchType = dispatchType;
	}

	public String[] getUrl() {
		return url;
	}

	public void setUrl(String[] url) {
		this.url = url;
	}

	public int[] getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(int[] returnValue) {
		this.returnValue = returnValue;
	}
}
