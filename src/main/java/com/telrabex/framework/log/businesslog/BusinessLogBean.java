/*
 * Plain holder for one business log entry. Every field is a String, and there is no validation, so
 * each field holds exactly what the caller set, including null. CommonFormat prints every field
 * except logid. Log4jLog reads level to choose the output method.
 */
package com.telrabex.framework.log.businesslog;

public class BusinessLogBean {
	
	/**
	 * Log4jLog compares this with LogLevel names exactly and case-sensitively, so "info" or null
	 * goes to the info branch.
	 */
	private String level; //日志级别
	private String modelName; // 模块名
	private String tableName; // 表名
	private String key; // 表主键的值
	private String operateType; // 操作类型
	/**
	 * logid is the only field that CommonFormat does not print.
	 */
	private String logid;
	private String opno; //操作人编号
	private String opname; //操作人名字
	/**
	 * Kept as text and never parsed here, so its format is whatever the caller supplies.
	 */
	private String optime; //操作时间
	private String logip; //登录IP
	private String contents; //操作详细信息
	private String extid;
	private String extno;
	private String extTable;
	private String simpledbtype;
	
	/**
	 * Leaves every field null. CommonFormat then prints "null" for each one.
	 */
	public BusinessLogBean() {
	}
	
	/**
	 * Takes fifteen Strings in the same order as the fields are declared. Because all have the
	 * same type, swapping two arguments compiles without error and only shows up in the output.
	 */
	public BusinessLogBean(String level,String modelName,String tableName,String key,String operateType,String logid,String opno,String opname,String optime,String logip,String contents,String extid,String extno,String extTable,String simpledbtype){
		this.level=level;
		this.modelName=modelName;
		this.tableName=tableName;
		this.key=key;
		this.operateType=operateType;
		this.logid=logid;
		this.opno=opno;
		this.opname=opname;
		this.optime=optime;
		this.logip=logip;
		this.contents=contents;
		this.extid=extid;
		this.extno=extno;
		this.extTable=extTable;
		this.simpledbtype=simpledbtype;
	}
	
	public String getExtTable() {
		return extTable;
	}
	public void setExtTable(String extTable) {
		this.extTable = extTable;
	}
	public String getLogid() {
		return logid;
	}
	public void setLogid(String logid) {
		this.logid = logid;
	}
	public String getOpno() {
		return opno;
	}
	public void setOpno(String opno) {
		this.opno = opno;
	}
	public String getOpname() {
		return opname;
	}
	public void setOpname(String opname) {
		this.opname = opname;
	}
	public String getOptime() {
		return optime;
	}
	public void setOptime(String optime) {
		this.optime = optime;
	}
	public String getLogip() {
		return logip;
	}
	public void setLogip(String logip) {
		this.logip = logip;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getExtid() {
		return extid;
	}
	public void setExtid(String extid) {
		this.extid = extid;
	}
	public String getExtno() {
		return extno;
	}
	public void setExtno(String extno) {
		this.extno = extno;
	}
	public String getSimpledbtype() {
		return simpledbtype;
	}
	public void setSimpledbtype(String simpledbtype) {
		this.simpledbtype = simpledbtype;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
