/*
 * Holds one shared instance, returned by newInstance, so it does not create a new object. Each
 * getLogger call wraps the log4j logger of that name or class in a new framework Logger.
 */
package com.telrabex.framework.log;

import org.apache.log4j.LogManager;

public final class LogService {
	private static LogService logService=new LogService();
	
	private LogService(){
		
	}
	
	public static LogService newInstance(){
		return logService;
	}
	
	/**
	 * 返回指定名称的日志 例如:com.telrabex.framework.log.Logger
	 * @param name
	 * @return
	 */
	public Logger getLogger(String name){
		return new Logger(LogManager.getLogger(name));
	}
	
	/**
	 * 返回指定类的日志 例如:Logger.class  org.apache.log4j.Logger.class
	 * @param clsName
	 * @return
	 */
	public Logger getLogger(Class clsName){
		return new Logger(LogManager.getLogger(clsName));
	}
}
