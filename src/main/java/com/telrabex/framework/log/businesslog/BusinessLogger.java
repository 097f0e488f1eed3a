/*
 * Static entry point. It gets the shared chain and hands the bean to the framework thread pool. It
 * returns 1 once the task is queued, or 0 if building the chain or submitting throws. Handler
 * errors on the pool thread never reach the caller.
 */
package com.telrabex.framework.log.businesslog;

import com.telrabex.framework.core.FrameworkConstant;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class BusinessLogger {
	private static Logger logger = LogManager.getLogger(BusinessLogger.class.getName());
	
	public static int log(BusinessLogBean logBean){
		try {
			final BusinessLogChain logChain=BusinessLogManager.getBusinessLogs();
			final BusinessLogBean bean=logBean;
			// 每次提交各自的日志对象 避免共享的日志链被后续调用覆盖
			FrameworkConstant.getTheadPoolExecutor().execute(new Runnable(){ //放入线程池处理 不影响主线程逻辑的执行
				public void run(){
					logChain.doLog(bean);
				}
			});
			return 1;
		} catch (Exception e) {
			logger.error("写日志出现异常",e);
			return 0;
		}
		
	}
}
