/*
 * Thin wrapper that forwards each debug, info and error call, with or without a Throwable, to the
 * log4j logger given at construction. It adds no formatting or level checks of its own.
 */
package com.telrabex.framework.log;

/**
 * 框架日志：包装log4j的Logger，由LogService创建。
 */
public class Logger {
	private org.apache.log4j.Logger logger;

	public Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void debug(Object message, Throwable t) {
		logger.debug(message, t);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void info(Object message, Throwable t) {
		logger.info(message, t);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}
}
