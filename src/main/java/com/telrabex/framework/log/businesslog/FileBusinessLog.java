/*
 * Accepts any bean and returns 1 without writing anything.
 */
package com.telrabex.framework.log.businesslog;

/**
 * 
 * Description: 文件业务日志处理器
 */
public class FileBusinessLog extends BusinessLogHandler {

	@Override
	public int doLog(BusinessLogBean logBean) {
		return 1;
	}

}
