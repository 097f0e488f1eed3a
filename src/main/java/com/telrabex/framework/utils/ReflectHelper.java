/*
 * Loads a class and runs its static initializers. It tries the context class loader first, then
 * this class's own loader when that loader is null or fails.
 */
package com.telrabex.framework.utils;

/**
 * 按名称装载类，优先使用当前线程的上下文类装载器（即web应用的类装载器）。
 */
public class ReflectHelper {
	public static Class classForName(String name) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return Class.forName(name, true, loader);
			} catch (ClassNotFoundException e) {
				// 上下文类装载器找不到时，再用本类的类装载器
			}
		}
		return Class.forName(name);
	}
}
