/*
 * Prints a fixed line to standard output and returns 1. The bean's fields are not written
 * anywhere.
 */
package com.telrabex.framework.log.businesslog;

/**
 * 
 * Description: 存储到数据库的日志
 */
public class DatabaseBusinessLog extends BusinessLogHandler{

	@Override
	public int doLog(BusinessLogBean logBean) {
		System.out.println("记录数据库日志");
		return 1;
	}

}
