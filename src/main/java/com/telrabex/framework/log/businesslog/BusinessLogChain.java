/*
 * Handler that passes one bean to each registered handler in the order they were added.
 * BusinessLogManager fills it and BusinessLogger calls doLog on a pool thread. run() logs the bean
 * stored through setLogBean instead.
 */
package com.telrabex.framework.log.businesslog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description: 业务日志链,用于保存业务日志处理器
 *
 */
public class BusinessLogChain extends BusinessLogHandler implements Runnable{
	
	private List<BusinessLogHandler> businessLogList=new ArrayList<BusinessLogHandler>();
	private BusinessLogBean logBean;
	
	public void addBusinessLog(BusinessLogHandler businessLog){
		businessLogList.add(businessLog);
	}

	public BusinessLogBean getLogBean() {
		return logBean;
	}

	public void setLogBean(BusinessLogBean logBean) {
		this.logBean = logBean;
	}

	@Override
	public int doLog(BusinessLogBean logBean) {
		// If a handler throws, the loop stops and later handlers never see the bean. Their return
		// values are ignored and the chain always reports 1.
		for(BusinessLogHandler log:businessLogList){
			log.doLog(logBean);
		}
		return 1;
	}

	@Override
	public void run() {
		doLog(logBean);
	}

}
