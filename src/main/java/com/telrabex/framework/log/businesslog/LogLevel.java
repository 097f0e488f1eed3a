/*
 * These names are compared as text against BusinessLogBean's level in Log4jLog.
 */
package com.telrabex.framework.log.businesslog;

/**
 * 
 * Description: 日志支持级别
 *
 */
public enum LogLevel {
	INFO,WARNING,DEBUG,ERROR,FATAL
}
