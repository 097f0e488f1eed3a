/*
 * Builds the registry of annotated services at startup. initialize reads the devMode flag into
 * FrameworkConstant and passes every other parameter value to scanPackage as a package name.
 * scanPackage loads each package's classes through ClassUtil and turns those carrying the frameext
 * Service annotation into ServiceBeans keyed by the annotation name. It then publishes the package
 * list and the map to FrameworkConstant.
 */
package com.telrabex.frameext.business.service;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * service扫描类加载器
 */
public class ServiceScanner implements Service {

	private Logger logger = LogService.newInstance().getLogger(
			ServiceScanner.class.getName());

	/**
	 * Keyed by service name; entries stay across scanPackage calls because the map is never
	 * cleared.
	 */
	private Map<String, ServiceBean> serviceMap = new HashMap<String, ServiceBean>();

	public void addAction(String className, ServiceBean ab) {
		serviceMap.put(className, ab);
	}

	public Map<String, ServiceBean> getServiceMap() {
		return serviceMap;
	}

	public void setServiceMap(Map<String, ServiceBean> serviceMap) {
		this.serviceMap = serviceMap;
	}

	/**
	 * 初始化方法
	 * 
	 * @param paraMap
	 *            配置参数
	 */
	public void initialize(HashMap paraMap) {
		// devMode must be present: a missing entry throws here, outside the try. Any value other
		// than the exact string true turns dev mode off.
		String devMode = paraMap.get("devMode").toString();
		if ("true".equals(devMode)) {
			FrameworkConstant.setDevMode(true);
		} else {
			FrameworkConstant.setDevMode(false);
		}
		try {
			// Every value of paraMap but devMode's is passed on as a package name to scan.
			HashMap packs = new HashMap(paraMap);
			packs.remove("devMode");
			scanPackage(packs.values().iterator());
		} catch (Exception e) {
			// Failures are reported with their trace. Because the pack list and service map are
			// published at the end of scanPackage, an exception leaves both unpublished.
			MessageService.errString(e.getMessage(), e);
		}
	}

	public void scanPackage(Iterator<String> packageIterator) throws Exception {
		List<String> packList = new ArrayList<String>();
		while (packageIterator.hasNext()) {
			String pack = packageIterator.next();
			// A value of ActionService is skipped and is not recorded in packList.
			if ("ActionService".equals(pack))
				continue;
			packList.add(pack);
			Set<ClassBean> set = ClassUtil.getClasses(pack);
			for (ClassBean classBean : set) {
				Class cls = classBean.getCls();
				Object action = cls
						.getAnnotation(com.telrabex.frameext.business.service.annotate.Service.class);
				if (action != null
						&& action instanceof com.telrabex.frameext.business.service.annotate.Service) {
					com.telrabex.frameext.business.service.annotate.Service anno = (com.telrabex.frameext.business.service.annotate.Service) action;
					// The first class registered under a name wins, and a later one is logged and
					// skipped. Scanning again on the same instance therefore reports every earlier
					// name as a duplicate.
					if (serviceMap.get(anno.name()) != null) {
						logger.error("加载Service失败：\r\n重复的service名称["
								+ anno.name() + "]:" + cls.getName() + "与"
								+ serviceMap.get(anno.name()).getClassBean().getCls().getName()
								+ "冲突");
						continue;
					}
					logger.debug("扫描到service[" + anno.name() + "]:"
							+ cls.getName());
					ServiceBean sb = new ServiceBean();
					sb.setName(anno.name());
					sb.setDescript(anno.description());
					sb.setClassBean(classBean);
					// Unlike loadServiceBean, this path also copies the description.
					sb.setMethodMap(ServiceAnnotateUtil.loadServiceMethod(cls));
					serviceMap.put(anno.name(), sb);
				}
			}
		}

		FrameworkConstant.setPackList(packList);
		FrameworkConstant.setServiceMap(serviceMap);
	}

	public String getName() {
		return "ActionScanner";
	}

	public void destory() throws Exception {

	}

}
