/*
 * Plain mutable holder for one connection's settings. It does no checking, so each field stays
 * null, 0 or false until its setter runs. The default marker isDef is kept as text rather than a
 * boolean. The number dbType is held apart from the text type, and nothing here keeps the two
 * consistent.
 */
package com.telrabex.frameext.simpledb;

/**
 * SimpledbService登记的一个数据库连接的配置，DBConn按id或默认标志取用。
 */
public class ConnPo {
	private String id;
	private String className;
	private String connStr;
	private String user;
	private String password;
	private String isDef;
	private String type;
	private int dbType;
	/**
	 * Starts false, so a connection is only marked for the pool when setUseDBPool(true) is called.
	 */
	private boolean useDBPool;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getConnStr() {
		return connStr;
	}

	public void setConnStr(String connStr) {
		this.connStr = connStr;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsDef() {
		return isDef;
	}

	public void setIsDef(String isDef) {
		this.isDef = isDef;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public boolean isUseDBPool() {
		return useDBPool;
	}

	public void setUseDBPool(boolean useDBPool) {
		this.useDBPool = useDBPool;
	}
}
