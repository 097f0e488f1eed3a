/*
 * Finds the classes of a package and its subpackages on the class path. Directory URLs are walked
 * recursively and jar URLs entry by entry. Each class is loaded without initialization, through
 * the context class loader or, when that is null, this class's own loader. It is kept as a
 * ClassBean with its modification time and the path of the file or jar that holds it. Classes that
 * fail to load are skipped, and the LinkedHashSet keeps the order of discovery.
 */
package com.telrabex.frameext.business.service;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 在类路径（目录和jar）中查找某个包及其子包下的类。
 */
public final class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * 取得包下的所有类；不是包的名称返回空集合。
	 */
	public static Set<ClassBean> getClasses(String pack) throws Exception {
		Set<ClassBean> classes = new LinkedHashSet<ClassBean>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassUtil.class.getClassLoader();
		}
		// getResources takes a slash path, so "example.service" becomes "example/service". Every
		// class path root that holds that directory yields one URL.
		String packDir = pack.replace('.', '/');
		Enumeration<URL> urls = loader.getResources(packDir);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("file".equals(url.getProtocol())) {
				// File URLs are percent-encoded, so a directory name with a space must be decoded
				// before File can find it.
				findInDir(loader, pack, new File(URLDecoder.decode(url.getFile(), "UTF-8")), classes);
			} else if ("jar".equals(url.getProtocol())) {
				JarURLConnection conn = (JarURLConnection) url.openConnection();
				// With caching off, this connection gets its own JarFile, so closing it in the
				// finally block does not close a cached instance used elsewhere.
				conn.setUseCaches(false);
				JarFile jar = conn.getJarFile();
				try {
					// Every class from this jar records the same path: the jar file itself, not
					// the entry inside it.
					String jarPath = new File(conn.getJarFileURL().getPath()).getAbsolutePath();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						String name = entry.getName();
						// Matching by prefix takes in subpackages, and the trailing slash keeps a
						// sibling such as example/servicex out. Cutting 6 characters drops
						// ".class", so example/service/A.class becomes example.service.A.
						if (name.startsWith(packDir + "/") && name.endsWith(".class")) {
							addClass(loader, name.substring(0, name.length() - 6).replace('/', '.'),
									entry.getTime(), jarPath, classes);
						}
					}
				} finally {
					jar.close();
				}
			}
		}
		return classes;
	}

	/**
	 * The package name grows with each subdirectory. For example, report/ReportService.class under
	 * example.service becomes example.service.report.ReportService. listFiles returns null for a
	 * non-directory or an I/O error, which ends that branch.
	 */
	private static void findInDir(ClassLoader loader, String pack, File dir, Set<ClassBean> classes) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findInDir(loader, pack + "." + file.getName(), file, classes);
			} else if (file.getName().endsWith(".class")) {
				String name = file.getName();
				addClass(loader, pack + "." + name.substring(0, name.length() - 6),
						file.lastModified(), file.getAbsolutePath(), classes);
			}
		}
	}

	private static void addClass(ClassLoader loader, String className, long time, String path,
			Set<ClassBean> classes) {
		try {
			// Passing false means the scanned classes' static initializers are not run here.
			// Throwable is caught because linkage errors such as NoClassDefFoundError are not
			// Exceptions.
			classes.add(new ClassBean(Class.forName(className, false, loader), time, path));
		} catch (Throwable e) {
			// 无法装载的类（缺少依赖等）跳过
		}
	}
}
