/*
 * Runnable that logs a service's run time at debug level. setServiceEvent must be called before
 * run, because run passes the stored event to serviceExecute and a null event throws there.
 */
package com.telrabex.frameext.business.service;

import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

/**
 * 提供线程调用，记录service运行时间
 */
public class ServiceObserver implements Runnable {

	protected Logger logger = LogService.newInstance().getLogger(
			ServiceObserver.class.getName());
	
	// service事件
	private ServiceEvent serviceEvent;

	public ServiceEvent getServiceEvent() {
		return serviceEvent;
	}

	public void setServiceEvent(ServiceEvent serviceEvent) {
		this.serviceEvent = serviceEvent;
	}

	/**
	 * 提供service运行日志信息
	 * */
	public synchronized void serviceExecute(ServiceEvent event) {
		// Elapsed time is end minus start; for example, start 1200 and end 1500 log 300ms.
		logger.debug("Service监控：" + event.getServiceName() + ":运行时间："
				+ (event.getEndTime() - event.getStartTime()) + "ms");

	}

	public void run() {
		serviceExecute(serviceEvent);
	}

}
