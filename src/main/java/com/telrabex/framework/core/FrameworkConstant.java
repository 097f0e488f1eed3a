/*
 * Holds process-wide settings and shared registries as static fields behind static getters and
 * setters, and the private constructor keeps the class from being instantiated. Nothing here loads
 * configuration itself. Login mode, server paths, transaction type, encoding and the others stay
 * at their declared defaults until startup code calls the setters. The registry maps for actions,
 * sessions, connections, table aliases and services are returned by reference, so every caller
 * reads and changes the same instances. init only recreates three of those maps, and only if they
 * have been set to null.
 */
package com.telrabex.framework.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.transaction.UserTransaction;

public final class FrameworkConstant {
	/**
	 * Starts false and changes only through setDevMode. Every reader in the process sees the same
	 * static value.
	 */
	private static boolean devMode = false;

	public static boolean isDevMode() {
		return devMode;
	}

	public static void setDevMode(boolean devMode) {
		FrameworkConstant.devMode = devMode;
	}

	/**
	 * session中存放用户的key
	 */
	public static final String USER = "user";
	/**
	 * session中存放session的key
	 */
	public static final String SESSION_ID = "session_id";
	public static final String VERSION = "2.2";
	public static final String SESSION_KEY = "memsessionid";

	/**
	 * Every member is static, so no instance is ever needed, and this private constructor keeps
	 * others from creating one.
	 */
	private FrameworkConstant() {
	}

	/**
	 * session超时时间
	 */
	private static int sessionExpired = -1;

	/**
	 * Returns the initial -1 until setSessionExpired is called. Callers must handle that value as
	 * well as any value set later.
	 */
	public static int getSessionExpired() {
		return sessionExpired;
	}

	public static void setSessionExpired(int sessionExpired) {
		FrameworkConstant.sessionExpired = sessionExpired;
	}

	/**
	 * 缓存类型，默认memcached
	 */
	private static String cacheType = "memcached";


	/**
	 * Returns the default declared above until setCacheType overrides it. The value is a free-form
	 * string, and this class never checks it against a list.
	 */
	public static String getCacheType() {
		return cacheType;
	}
	public static void setCacheType(String cacheType) {
		FrameworkConstant.cacheType = cacheType;
	}

	/**
	 * Three fixed database kind codes, 0 to 2. This class does not store which one is in use.
	 */
	public static final int SYBASE = 0;
	public static final int ORACLE = 1;
	public static final int MSSQL = 2;

	/**
	 * 应用编码
	 */
	public static String appCode;
	/**
	 * 单点登录URL
	 */
	public static String casServerLoginUrl;
	/**
	 * 本应用的服务名
	 */
	public static String serverName;


	/**
	 * appCode, casServerLoginUrl and serverName are public fields, so they can be written directly
	 * as well as through these setters. Both ways change the same static.
	 */
	public static String getAppCode() {
		return appCode;
	}

	public static void setAppCode(String appCode) {
		FrameworkConstant.appCode = appCode;
	}

	public static String getCasServerLoginUrl() {
		return casServerLoginUrl;
	}

	public static void setCasServerLoginUrl(String casServerLoginUrl) {
		FrameworkConstant.casServerLoginUrl = casServerLoginUrl;
	}

	public static String getServerName() {
		return serverName;
	}

	public static void setServerName(String serverName) {
		FrameworkConstant.serverName = serverName;
	}

	/**
	 * 系统登录模式
	 */

	public static final String LOGIN_MODE_CAS = "cas";
	/**
	 * The menu-switch value is upper case while the other modes are lower case. Code that compares
	 * loginMode with these must match the case exactly.
	 */
	public static final String LOGIN_MODE_NORMAL = "normal";
	public static final String LOGIN_MODE_MENUSWITCH = "MENUSWITCH";
	public static final String LOGIN_MODE_LOCAL_CAS = "localcas";

	/**
	 * loginMode is declared further down and starts null, so this returns null until setLoginMode
	 * runs. Nothing checks that a value set is one of the LOGIN_MODE_ constants.
	 */
	public static String getLoginMode() {
		return loginMode;
	}

	public static void setLoginMode(String loginMode) {
		FrameworkConstant.loginMode = loginMode;
	}

	/**
	 * 当前的登录模式
	 */
	private static String loginMode;

	/**
	 * 服务器路径
	 */
	private static String serverPath = null;

	/**
	 * serverPath, serverIp, appPath and appContextPath all start null and are filled only by their
	 * setters, so readers must expect null before startup sets them.
	 */
	public static String getServerPath() {
		return serverPath;
	}

	public static void setServerPath(String serverPath) {
		FrameworkConstant.serverPath = serverPath;
	}

	/**
	 * 服务器IP
	 */
	private static String serverIp = null;

	public static String getServerIp() {
		return serverIp;
	}

	public static void setServerIp(String serverIp) {
		FrameworkConstant.serverIp = serverIp;
	}

	/**
	 * 应用路径
	 */
	private static String appPath = null;

	public static String getAppPath() {
		return appPath;
	}

	public static void setAppPath(String appPath) {
		FrameworkConstant.appPath = appPath;
	}

	/**
	 * 上下文路径
	 */

	private static String appContextPath = null;

	public static String getAppContextPath() {
		return appContextPath;
	}

	public static void setAppContextPath(String appContextPath) {
		FrameworkConstant.appContextPath = appContextPath;
	}

	/**
	 * UserTransaction
	 */
	private static UserTransaction ut = null;

	/**
	 * One UserTransaction is shared by the whole process. It is null until setUt is called.
	 */
	public static UserTransaction getUt() {
		return ut;
	}

	public static void setUt(UserTransaction ut) {
		FrameworkConstant.ut = ut;
	}

	/**
	 * 是否有会话Builder
	 */
	private static boolean isBuilderSession = false;

	public static boolean isBuilderSession() {
		return isBuilderSession;
	}

	public static void setBuilderSession(boolean isBuilderSession) {
		FrameworkConstant.isBuilderSession = isBuilderSession;
	}

	/**
	 * sessionId的初始化状态
	 */
	public static final String SESSIONID_NOT_INIT = "0";
	public static final String SESSIONID_HAS_INIT = "1";

	/**
	 * CPU数量
	 */
	public static final int MAX_CPU = 1;

	/**
	 * 事务控制类型，1 JDBC，2 Hibernate，3 服务器
	 */
	private static int transactionType = 0;
	/**
	 * transactionType starts at 0, which matches none of these three codes. Until
	 * setTransactionType runs, code that compares against them finds no match.
	 */
	public static final int TRANSACTION_TYPE_JDBC = 1;
	public static final int TRANSACTION_TYPE_HIBERNATE = 2;
	public static final int TRANSACTION_TYPE_SERVER = 3;

	public static int getTransactionType() {
		return transactionType;
	}

	public static void setTransactionType(int transactionType) {
		FrameworkConstant.transactionType = transactionType;
	}

	/***
	 * 应用启动时间
	 */
	private static Date appStartDate = null;

	/**
	 * Null until setAppStartDate is called. The stored Date object itself is returned, so changing
	 * it changes the shared value.
	 */
	public static Date getAppStartDate() {
		return appStartDate;
	}

	public static void setAppStartDate(Date appStartDate) {
		FrameworkConstant.appStartDate = appStartDate;
	}

	/**
	 * action暴露参数前缀
	 */
	private static String actionDefendPrefix = "KDA__";
	/**
	 * action参数的加密方式
	 */
	private static int actionDefendSeeDecrypt = 0;

	public static String getActionDefendPrefix() {
		return actionDefendPrefix;
	}

	public static void setActionDefendPrefix(String actionDefendPrefix) {
		FrameworkConstant.actionDefendPrefix = actionDefendPrefix;
	}

	/**
	 * Returned exactly as set, with no range check. It starts at 0 as declared above.
	 */
	public static int getActionDefendSeeDecrypt() {
		return actionDefendSeeDecrypt;
	}

	public static void setActionDefendSeeDecrypt(int actionDefendSeeDecrypt) {
		FrameworkConstant.actionDefendSeeDecrypt = actionDefendSeeDecrypt;
	}

	/**
	 * 系统在线用户数
	 */
	private static int actionOnlineNumber = 0;

	public static int getActionOnlineNumber() {
		return actionOnlineNumber;
	}

	/**
	 * Stored as given. This class neither increments nor bounds the count, so any counting happens
	 * in the callers.
	 */
	public static void setActionOnlineNumber(int actionOnlineNumber) {
		FrameworkConstant.actionOnlineNumber = actionOnlineNumber;
	}

	/**
	 * 动作错误转发到的页面
	 */
	private static String bizRunErrorForward = null;

	public static String getBizRunErrorForward() {
		return bizRunErrorForward;
	}

	public static void setBizRunErrorForward(String bizRunErrorForward) {
		FrameworkConstant.bizRunErrorForward = bizRunErrorForward;
	}

	/**
	 * 自动加载的jar包的名称前缀
	 */
	private static String autoLoadJarStartsWith = null;

	/**
	 * Null until set, so callers must check for null before using it as a name prefix.
	 */
	public static String getAutoLoadJarStartsWith() {
		return autoLoadJarStartsWith;
	}

	public static void setAutoLoadJarStartsWith(String autoLoadJarStartsWith) {
		FrameworkConstant.autoLoadJarStartsWith = autoLoadJarStartsWith;
	}

	/**
	 * 需要加载的Action包，com.xx，com.yy
	 */
	private static List<String> packList = new ArrayList<String>();

	/**
	 * Returns the live list, not a copy. Adding to it changes what every caller sees, while
	 * setPackList replaces the whole list.
	 */
	public static List<String> getPackList() {
		return packList;
	}

	public static void setPackList(List<String> packList) {
		FrameworkConstant.packList = packList;
	}

	/**
	 * 保存Action，Map类型
	 */
	private static Map hmAction = new HashMap();

	/**
	 * hmAction and the registries below follow one pattern: the getter returns the live map and
	 * the setter replaces it. A reference taken before a setter call keeps pointing at the old map
	 * and its contents.
	 */
	public static Map getHmAction() {
		return hmAction;
	}

	public static void setHmAction(Map hmAction) {
		FrameworkConstant.hmAction = hmAction;
	}

	/**
	 * 保存所有session，Map类型
	 */
	private static Map hmSession = new HashMap();

	public static Map getHmSession() {
		return hmSession;
	}

	public static void setHmSession(Map hmSession) {
		FrameworkConstant.hmSession = hmSession;
	}

	/**
	 * 保存所有日志对象,Map类型
	 */
	private static Map logMap = new HashMap();

	public static Map getLogMap() {
		return logMap;
	}

	public static void setLogMap(Map logMap) {
		FrameworkConstant.logMap = logMap;
	}

	/**
	 * 保存数据库连接，Map类型
	 */
	private static Map hmConn = new HashMap();

	public static Map getHmConn() {
		return hmConn;
	}

	public static void setHmConn(Map hmConn) {
		FrameworkConstant.hmConn = hmConn;
	}

	/**
	 * 保存数据库连接SPID，Map类型
	 */
	private static Map<String,String> hmDbConnSpid = new HashMap<String,String>();

	/**
	 * Unlike the raw maps around it, this map and hmSessionId are typed, so the compiler checks
	 * their keys and values.
	 */
	public static Map<String,String> getHmDbConnSpid() {
		return hmDbConnSpid;
	}

	public static void setHmDbConnSpid(Map<String,String> hmDbConnSpid) {
		FrameworkConstant.hmDbConnSpid = hmDbConnSpid;
	}

	/**
	 * 用户认证的session，Map类型
	 */
	private static Map<String, Object> hmSessionId = new HashMap<String, Object>();

	public static Map<String, Object> getHmSessionId() {
		return hmSessionId;
	}

	public static void setHmSessionId(Map<String, Object> hmSessionId) {
		FrameworkConstant.hmSessionId = hmSessionId;
	}

	/**
	 * 表的别名或表名，Map类型
	 */
	private static Map hmTableAlias = new HashMap();

	public static Map getHmTableAlias() {
		return hmTableAlias;
	}

	public static void setHmTableAlias(Map hmTableAlias) {
		FrameworkConstant.hmTableAlias = hmTableAlias;
	}

	/**
	 * 服务列表
	 */
	private static Map serviceMap = new HashMap();

	public static Map getServiceMap() {
		return serviceMap;
	}

	public static void setServiceMap(Map serviceMap) {
		FrameworkConstant.serviceMap = serviceMap;
	}

	/**
	 * Sybase数据库是否需要保留spid在FrameworkConstant中
	 */
	private static boolean debugSybaseSPID = false;

	public static boolean isDebugSybaseSPID() {
		return debugSybaseSPID;
	}

	public static void setDebugSybaseSPID(boolean debugSybaseSPID) {
		FrameworkConstant.debugSybaseSPID = debugSybaseSPID;
	}

	/**
	 * 内置页面表达式语言
	 */
	private static String formElLang = "MVEL";
	public final static String PARA_FORM_IS_READONLY = "FORM_IS_READONLY";

	public static String getFormElLang() {
		return formElLang;
	}

	public static void setFormElLang(String formElLang) {
		FrameworkConstant.formElLang = formElLang;
	}

	/**
	 * Starts as the GBK character encoding. setEncoding replaces it with any string, and this
	 * class does not check the name.
	 */
	private static String encoding = "GBK";
	public static String getEncoding() {
		return encoding;
	}

	public static void setEncoding(String encoding) {
		FrameworkConstant.encoding = encoding;
	}


	/**
	 * Recreates only hmTableAlias, hmSessionId and hmDbConnSpid, and only when one of them has
	 * been set to null. Maps that exist keep their contents, and the other registries are left as
	 * they are even if null. It is safe to call repeatedly.
	 */
	public static void init() {
		if (hmTableAlias == null) {
			hmTableAlias = new HashMap();
		}
		if(hmSessionId == null){
			hmSessionId = new HashMap<String,Object>();
		}

		if(hmDbConnSpid == null){
			hmDbConnSpid = new HashMap<String,String>();
		}
	}

	/**
	 * Has no default, so it is null until setTheadPoolExecutor is called, and callers of the
	 * getter must handle null.
	 */
	private static ThreadPoolExecutor theadPoolExecutor;

	public static ThreadPoolExecutor getTheadPoolExecutor() {
		return theadPoolExecutor;
	}

	public static void setTheadPoolExecutor(ThreadPoolExecutor theadPoolExecutor) {
		FrameworkConstant.theadPoolExecutor = theadPoolExecutor;
	}

	/**
	 * 页面不经过xss过滤
	 */
	public static final String CONST_CONTENT_NO_FILTER="NoXSSFilterInThisPage";

}
