package com.telrabex.framework.log.businesslog;

/**
 * 
 * Description: 业务日志格式化抽象。
 *
 */
public interface BusinessLogFormat {
	
	/**
	 * 格式化日志信息
	 * @param logBean
	 * @return
	 */
	public String format(BusinessLogBean logBean);
}
