/*
 * Finds component descriptors whose names end in "app.xml" and passes each parsed document to
 * FrameworkInit.loadDetailXml. The search covers the WEB-INF/classes tree first, then qualifying
 * jars in WEB-INF/lib. Both locations come from the context path held in FrameworkConstant. Jars
 * qualify by a comma-separated list of name prefixes, which defaults to "e9".
 */
package com.telrabex.framework.core;

import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;
import com.telrabex.framework.utils.XMLUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.w3c.dom.Document;

public class LoadApp {
	/**
	 * Static, so an override from FrameworkConstant carries over to every later instance.
	 */
	private static String jarFileNameStartWith="e9";
	private Logger logger = LogService.newInstance().getLogger(LoadApp.class);

	public int loadAppFile() {
		if (FrameworkConstant.getAutoLoadJarStartsWith() != null) {
			jarFileNameStartWith = FrameworkConstant.getAutoLoadJarStartsWith();
		}
		// 从classes目录加载构件配置文件
		String classesPath = FrameworkConstant.getAppContextPath()
				+ "/WEB-INF/classes";
		loadClassesFile(classesPath);

		// 加载jar包中的构件配置文件
		String jarPath = FrameworkConstant.getAppContextPath()
				+ "/WEB-INF/lib";
		loadJarFile(jarPath);
		// Returns 1 whatever the two loaders report.
		return 1;
	}

	private int loadClassesFile(String classesPath) {
		try {
			File dir = new File(classesPath);
			String names[] = dir.list();
			File temp = null;
			// If the path is not a directory, list() returns null and the error is logged as 0. A
			// failing subdirectory catches its own error, so the parent walk continues.
			for (int i = 0; i < names.length; i++) {
				temp = new File(classesPath + File.separator + names[i]);
				if (temp.isDirectory()) {
					loadClassesFile(classesPath + File.separator + names[i]);
				} else if (temp.isFile()) {
					// Any name with this suffix matches, for example "orderapp.xml" as well as
					// "app.xml".
					if (names[i].endsWith("app.xml")) {
						loadClassesApp(temp.getPath());
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}

		return 1;
	}

	private int loadJarFile(String jarPath) {
		try {
			File dir = new File(jarPath);
			String names[] = dir.list();
			File temp = null;
			for (int i = 0; i < names.length; i++) {
				// The prefix test ignores case, but the ".jar" suffix test does not.
				if (!fileIsStartsWith(names[i], jarFileNameStartWith) || !names[i].endsWith(".jar")) {
					continue;
				}
				temp = new File(jarPath + File.separator + names[i]);
				if (temp.isFile()) {
					JarFile jarFile = new JarFile(jarPath + File.separator
							+ names[i]);
					Enumeration entries = jarFile.entries();
					while (entries.hasMoreElements()) {
						JarEntry entry = (JarEntry) entries.nextElement();
						if (entry.isDirectory()) {
							continue;
						} else {
							String entryName = entry.getName();
							if (entryName.endsWith("app.xml")) {
								// Only the entry name is passed on; loadJarApp reads it through
								// the class loader, not from this JarFile.
								loadJarApp(names[i], entryName);
							}
						}
					}
					jarFile.close();
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
		return 1;
	}

	private int loadJarApp(String jarFileName, String xmlFileName) {
		logger.debug("加载" + jarFileName + "中的文件：" + xmlFileName);
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			classLoader = this.getClass().getClassLoader();
		}
		// If several jars or the classes tree hold the same path, the loader returns the first one
		// on its classpath for every call.
		InputStream fis = classLoader.getResourceAsStream(xmlFileName);
		if (fis == null) {
			logger.debug("没有找到资源文件：" + xmlFileName);
		} else {
			Document doc = XMLUtil.xmlFile2Documnet(fis);
			try {
				// Errors are logged without the exception, and each file is loaded independently
				// of the others.
				FrameworkInit.loadDetailXml(doc);
			} catch (Exception e) {
				logger.error("加载失败。");
			}
		}
		return 1;
	}

	private int loadClassesApp(String fileName) {
		logger.debug("加载classes目录下构件：" + fileName);
		Document doc = XMLUtil.xmlFile2Documnet(fileName);
		try {
			FrameworkInit.loadDetailXml(doc);
		} catch (Exception e) {
			logger.error("加载失败。");
		}
		return 1;
	}

	private boolean fileIsStartsWith(String fileName, String startWith) {
		// For example, "e9,abc" matches "E9core.jar" and "abc-x.jar".
		String arr[] = startWith.split(",");
		for (int i = 0; i < arr.length; i++) {
			if (fileName.toLowerCase().startsWith(arr[i].toLowerCase())) {
				return true;
			}
		}

		return false;
	}

}
