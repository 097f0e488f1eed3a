/*
 * Mutable holder for one registered service: its name, description, enabled flag, last visit time,
 * ClassBean, and a map from method name to ServiceMethodBean. ServiceScanner and
 * ServiceAnnotateUtil fill it in. enabled starts true and visitTime starts at 0.
 */
package com.telrabex.frameext.business.service;

import java.util.HashMap;
import java.util.Map;

/**
 * service类
 */
public class ServiceBean {

	/** 服务的唯一名称 */
	private String name;

	/** 描述 */
	private String descript;

	/** 是否启用 */
	private boolean enabled = true;

	/** 最后访问时间 */
	private long visitTime = 0;

	/** 类 */
	private ClassBean classBean;

	/** service的方法列表 */
	private Map<String, ServiceMethodBean> methodMap = new HashMap<String, ServiceMethodBean>();

	public ServiceBean() {
	}

	public long getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	/**
	 * A method already stored under the same name is overwritten.
	 */
	public void addMethod(String methodName, ServiceMethodBean methodBean) {
		methodMap.put(methodName, methodBean);
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, ServiceMethodBean> getMethodMap() {
		// Returns the live map, so changes made by callers show up in this bean.
		return methodMap;
	}

	public void setMethodMap(Map<String, ServiceMethodBean> methodMap) {
		// Replaces the map reference, so later addMethod calls write into the map passed here.
		this.methodMap = methodMap;
	}

	public ClassBean getClassBean() {
		return classBean;
	}

	public void setClassBean(ClassBean classBean) {
		this.classBean = classBean;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
