/*
 * Pairs a loaded class with a last-update timestamp and an absolute file path. ServiceScanner gets
 * these from ClassUtil.getClasses, and each ServiceBean keeps one to reach its class. All three
 * fields can be changed after construction.
 */
package com.telrabex.frameext.business.service;

public class ClassBean {

	// 类
	private Class<?> cls;

	// 最后一次更新时间
	private long lastUpdateTime;

	// 在文件系统的绝对路径
	private String absolutePath;

	public ClassBean(Class<?> cls, long lastUpdateTime, String absolutePath) {
		this.cls = cls;
		this.lastUpdateTime = lastUpdateTime;
		this.absolutePath = absolutePath;
	}

	public Class<?> getCls() {
		return cls;
	}

	public void setCls(Class<?> cls) {
		this.cls = cls;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

}
