/*
 * Keeps a process-wide registry of Druid data sources in a static HashMap keyed by id.
 * addDataSource registers a source, and getDataSource looks one up, returning null for an unknown
 * id.
 */
package com.telrabex.frameext.dbpool;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 多数据源的管理类，主要用与管理多数据源的添加和取得数据源
 * 
 */
public final class DruidDataSourceManage {

	/** 用于保存多数据源的各个数据源的Map */
	private static Map<String, DruidDataSource> dataSourceMap = new HashMap<String, DruidDataSource>();

	/**
	 * 私有构造方法
	 * 
	 */
	private DruidDataSourceManage() {
	}
	
	/**
	 * 根据数据源id取得一个数据源
	 * 
	 * @param id
	 *            数据源ID
	 * @return 数据源对象
	 */
	public static final DataSource getDataSource(String id)
			throws Exception {
		if (dataSourceMap.get(id) == null) {
			return null;
		}
		return dataSourceMap.get(id);
	}

	/**
	 * 新增一个数据源
	 * 
	 * @param id
	 *            数据源ID
	 * @param dataSource
	 *            数据源对象
	 */
	public static final void addDataSource(String id,
			DruidDataSource dataSource) {
		// A duplicate id replaces the earlier source, and the HashMap is used with no locking.
		dataSourceMap.put(id, dataSource);
	}
}
