/*
 * Writes the formatted bean through the framework Logger, choosing the method from the bean's
 * level.
 */
package com.telrabex.framework.log.businesslog;

import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

/**
 * 
 * Description: 调用传统的日志库 log4j记录业务日志
 *
 */
public class Log4jLog extends BusinessLogHandler{
	Logger logger=LogService.newInstance().getLogger(Log4jLog.class);
	
	@Override
	public int doLog(BusinessLogBean logBean) {
		// Replaces any format set by BusinessLogManager with a new CommonFormat on each call.
		setFormat(new CommonFormat()); // 目前只支持一种输出格式
		if(LogLevel.DEBUG.name().equals(logBean.getLevel())){ //传统日志五种级别
			logger.debug(getFormat().format(logBean));
		}
		else if(LogLevel.ERROR.name().equals(logBean.getLevel())){
			logger.error(getFormat().format(logBean));
		}
		else if(LogLevel.FATAL.name().equals(logBean.getLevel())){
			// FATAL is written at error level. WARNING, INFO, null and unknown levels all fall
			// through to info.
			logger.error(getFormat().format(logBean));
		}
		else{
			logger.info(getFormat().format(logBean));
		}
		return 1;
	}

}
