/*
 * Static helpers that use reflection to read service annotations into ServiceBean and
 * ServiceMethodBean objects.
 */
package com.telrabex.frameext.business.service;

import com.telrabex.frameext.business.service.annotate.Dispatch;
import com.telrabex.frameext.business.service.annotate.Service;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class ServiceAnnotateUtil {

	private ServiceAnnotateUtil() {

	}

	/**
	 * 加载service里的所有public的方法
	 * */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public static Map<String, ServiceMethodBean> loadServiceMethod(
			Class cls) {
		// Only methods declared on cls itself are read, not inherited ones. Each public method
		// gets a bean, and the Dispatch type, url and returnValue are filled in only when that
		// annotation is present. Overloads share one name key, so which bean survives depends on
		// the order getDeclaredMethods returns.
		Map<String, ServiceMethodBean> beanMap = new HashMap<String, ServiceMethodBean>();
		for (Method m : cls.getDeclaredMethods()) {
			Dispatch dis = m.getAnnotation(Dispatch.class);
			ServiceMethodBean bean = new ServiceMethodBean();
			if (dis != null) {
				if (dis != null) {
					bean.setDispatchType(dis.type());
					bean.setUrl(dis.url());
					bean.setReturnValue(dis.returnValue());
				}
			}
			if ((m.getModifiers() & java.lang.reflect.Modifier.PUBLIC) == java.lang.reflect.Modifier.PUBLIC) {
				beanMap.put(m.getName(), bean);
			}

		}
		return beanMap;
	}

	/**
	 * 加载 service信息
	 * */
	public static ServiceBean loadServiceBean(ClassBean classBean) {
		// The class must carry the Service annotation; otherwise s is null and s.name() throws.
		// The description is not copied on this path.
		Service s = classBean.getCls().getAnnotation(Service.class);
		ServiceBean sb = new ServiceBean();
		sb.setName(s.name());
		sb.setClassBean(classBean);
		sb.setMethodMap(loadServiceMethod(classBean.getCls()));
		return sb;
	}

}
