/*
 * Base type for business log handlers. BusinessLogManager sets the format after construction, and
 * doLog returns an int status.
 */
package com.telrabex.framework.log.businesslog;

/**
 * 
 * Description: 业务日志抽象
 *
 */
public abstract class BusinessLogHandler {
	
	private BusinessLogFormat format;
	
	public BusinessLogHandler(){
		
	}
	
	public abstract int doLog(BusinessLogBean logBean);

	public BusinessLogFormat getFormat() {
		return format;
	}

	public void setFormat(BusinessLogFormat format) {
		this.format = format;
	}
}
