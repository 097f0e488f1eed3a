package com.telrabex.framework.log.businesslog;

import com.telrabex.framework.core.FrameworkConstant;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Description: 业务日志链管理器。用单例表述只生成一个实例。
 *
 */
public class BusinessLogManager {
	private static BusinessLogChain logChain=null;
	
	/**
	 * Built only on the first call that succeeds. Later calls return the same chain even if the log
	 * map changes. A null map gives an empty chain.
	 */
	public static synchronized BusinessLogChain getBusinessLogs() throws Exception{
		if(logChain==null){ // 采用单例模式
			BusinessLogChain chain=new BusinessLogChain();
			Map<String,String> logMap = FrameworkConstant.getLogMap();
			if(logMap!=null){
				Iterator<String> iterator = logMap.keySet().iterator();
				while(iterator.hasNext()){
					String logKey = iterator.next();
					// Every entry except id must name a BusinessLogHandler subclass with a public
					// no-argument constructor.
					if("id".equals(logKey)){
						continue;
					}
					String logClass = logMap.get(logKey);
					BusinessLogHandler businessLog =(BusinessLogHandler) Class.forName(logClass).newInstance();
					//目前只支持一种格式化方式
					businessLog.setFormat(new CommonFormat());
					chain.addBusinessLog(businessLog);
				}
			}
			logChain=chain;
		}
		return logChain;
	}
}
