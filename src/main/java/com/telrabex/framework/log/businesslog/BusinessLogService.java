/*
 * Service whose initialize stores its parameter map as the framework log map. BusinessLogManager
 * reads that map once, when it first builds the chain, so initialize must run first.
 */
package com.telrabex.framework.log.businesslog;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.service.Service;

import java.util.HashMap;

public class BusinessLogService implements Service {

	public BusinessLogService() {
	}
	
	@Override
	public void initialize(HashMap paraMap) {
		FrameworkConstant.setLogMap(paraMap);
	}

	@Override
	public String getName() {
		return "LogService";
	}

	@Override
	public void destory() throws Exception {

	}

}
