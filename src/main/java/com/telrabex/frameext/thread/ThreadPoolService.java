/*
 * Builds a ThreadPoolExecutor from the corePoolSize, maximumPoolSize and keepAliveTime entries of
 * the parameter map, hands it to FrameworkConstant so other code can reach the pool, and shuts it
 * down in destory.
 */
package com.telrabex.frameext.thread;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.service.Service;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池服务
 *
 */
public class ThreadPoolService implements Service
{
	private ThreadPoolExecutor tpe;

	@SuppressWarnings("rawtypes")
	public void initialize(HashMap paraMap)
	{
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// Each value goes through toString() and Integer.valueOf, so a missing key throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		int corePoolSize=Integer.valueOf(paraMap.get("corePoolSize").toString());
		int maximumPoolSize=Integer.valueOf(paraMap.get("maximumPoolSize").toString());
		int keepAliveTime=Integer.valueOf(paraMap.get("keepAliveTime").toString());
				
		// keepAliveTime is counted in hours; with an unbounded queue, extra tasks wait in the
		// queue rather than adding threads beyond corePoolSize.
		tpe = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.HOURS, workQueue);
	   	FrameworkConstant.setTheadPoolExecutor(tpe);
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void destory() throws Exception {
		// The null check covers destory being called before initialize; shutdown lets queued tasks
		// finish but refuses new ones.
		if (tpe != null) {
			tpe.shutdown();
		}
	}

}
