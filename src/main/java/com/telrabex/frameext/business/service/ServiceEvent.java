/*
 * Immutable record of one service run: its name, start time and end time in milliseconds. For
 * example, start 1000 and end 1250 give a run time of 250 ms.
 */
package com.telrabex.frameext.business.service;

/**
 * 一次service运行的事件：service名称及开始、结束时间（毫秒）。
 */
public class ServiceEvent {

	private String serviceName;

	private long startTime;

	private long endTime;

	public ServiceEvent(String serviceName, long startTime, long endTime) {
		this.serviceName = serviceName;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getServiceName() {
		return serviceName;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
