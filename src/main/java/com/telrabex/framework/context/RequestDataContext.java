/*
 * Keeps request-scoped parameters in the inherited hmParaValue map and can publish that map as the
 * request attribute hmRequestData. A name that has an ActionContextDataBean has its value stored
 * inside that bean, and the bean is put in the map; other names are stored directly.
 */
package com.telrabex.framework.context;

import com.telrabex.framework.actions.ActionContextDataBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <P>类功能说明：通过request传递参数的数据存储类
 */
public class RequestDataContext extends SubDataContext {
	private HttpServletRequest request = null;

	public RequestDataContext(HttpServletRequest request) {
		this.request = request;
	}

	public Map getHmParaValue() {
		return hmParaValue;
	}

	/**
	 * Each value is read through getValue, so bean-wrapped entries come out unwrapped; the number
	 * of loop passes is fixed by the size read before the loop.
	 */
	public Map getContextMap() {
		Map map = new HashMap();
		int mapsize = hmParaValue.size();
		Iterator keyValuePairs = hmParaValue.entrySet().iterator();
		for (int i = 0; i < mapsize; i++) {
			Map.Entry entry = (Map.Entry) keyValuePairs.next();
			String key = (String) entry.getKey();
			Object value = getValue(key);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * <P>功能说明：设置值放到hmParaValue里面
	 */
	@Override
	public void setValue(String paraName, Object defaultValue) {
		ActionContextDataBean acdb = getActionContextDataBean(paraName);
		if (acdb != null) {
			acdb.setValues(defaultValue);
			hmParaValue.put(paraName, acdb);
		} else {
			hmParaValue.put(paraName, defaultValue);
		}
	}

	/**
	 * <P>功能说明：把hmParaValue放到request属性hmRequestData中
	 */
	public void putParaToRequest() {
		// Publishes the parameter map under hmRequestData for later readers of the request.
		request.setAttribute("hmRequestData", hmParaValue);
	}

	/**
	 * <P>功能说明：从hmParaValue里面获取值
	 */
	@Override
	public Object getValue(String paraName) {
		ActionContextDataBean acdb = getActionContextDataBean(paraName);
		if (acdb != null) {
			return acdb.getValues();
		} else {
			return hmParaValue.get(paraName);
		}
	}

	/**
	 * <P>功能说明：判断参数是否存在
	 */
	@Override
	public boolean isInScope(String paraName) {
		// A name stored with a null value counts as absent, so ComboDataContext then looks past
		// this context for it.
		if (hmParaValue.get(paraName) != null) {
			return true;
		}
		return false;
	}
}
