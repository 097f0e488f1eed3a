/*
 * Carries one action's working state. Typed parameter reads and writes go to a ComboDataContext,
 * while the error code and message, a JDBC connection, the action key and a parameter map are held
 * on the object itself. The HTTP request, response and servlet session, and the Hibernate session,
 * are kept in an ExternalContext and reached through it. A separate set of session attributes
 * lives in the shared cache under a key taken from the memsessionid cookie; when the request
 * carries no key the cache recognises, a new key is made and sent back in a new cookie. The
 * request constructor wires up request and session contexts, while the no-argument constructor
 * leaves the data context unset until setDataContex is called.
 */
package com.telrabex.framework.context;

import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.frameext.cache.MemCached;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.security.SecureRandom;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * <P>类功能说明：主要用于action中返回错误及需要暂时存放数据时使用
 */

public class ActionContext implements DataContext {

	/**
	 * Shared by all instances; error texts are logged at error level, while codes and stack traces
	 * are logged only at debug level.
	 */
	private static Logger logger = LogService.newInstance().getLogger(ActionContext.class.getName());
	
	private String actionKey = null;
	private ComboDataContext combo = null;
	private Connection connection = null;
	private String errorCode = null;
	private String errorContents = null;
	/**
	 * Package-private and created by both constructors; every HTTP and Hibernate accessor below
	 * reads or writes through it.
	 */
	ExternalContext externalContext = null;
	/**
	 * Returned by reference from getActionPara, so callers fill it in place; it is a raw HashMap,
	 * so nothing checks key or value types.
	 */
	private HashMap hmActionPara = new HashMap();

	/**
	 * Request values are merged first and session values second, so a session key overwrites a
	 * request key of the same name; errMsg is put last and wins over any parameter called errMsg,
	 * so request {a=1, errMsg=x} with error text "fail" yields errMsg=fail. Both sub-contexts must
	 * be present and of the request and session classes, because they are cast directly; the
	 * session part lists the keys of that context's own map.
	 */
	public Map getContextMap() {
		Map map = new HashMap();
		map.putAll(((RequestDataContext) combo.getRequestDataContext()).getContextMap());
		map.putAll(((SessionDataContext) combo.getSessionDataContext()).getContextMap());
		map.put("errMsg", errorContents);
		return map;
	};
	/**
	 * Leaves combo null, so every delegating getter and setter throws a NullPointerException until
	 * setDataContex supplies a combo.
	 */
	public ActionContext() {
		externalContext = new ExternalContext();
	}

	/**
	 * The local combo shadows the field; only the setDataContex call stores it. No channel context
	 * is added, so the combo skips channel lookups.
	 */
	public ActionContext(ServletRequest request) {
		ComboDataContext combo = new ComboDataContext();
		combo.setRequestDataContext(new RequestDataContext((HttpServletRequest) request));
		combo.setSessionDataContext(new SessionDataContext(FrameworkConstant.getHmSession(), (HttpServletRequest) request));
		setDataContex(combo);
		externalContext = new ExternalContext();
	}

	@Override
	public String getActionKey() {
		return this.actionKey;
	}

	@Override
	public HashMap getActionPara() {
		return this.hmActionPara;
	}

	/**
	 * @ op 明：获取数组数据
	 */
	@Override
	public Object[] getArrayValue(String paraName) {
		// The typed reads and writes below pass straight to combo; of these methods,
		// ComboDataContext overrides only getValue, setValue, isInScope and getOutputResult to
		// search its sub-contexts.
		return combo.getArrayValue(paraName);
	}

	/**
	 * @ op 明：获取数组数据
	 */
	@Override
	public Object[] getArrayValue(String paraName, Object[] aDefaultValue) {
		return combo.getArrayValue(paraName, aDefaultValue);
	}

	/**
	 * @ op 明：获取数据库连接
	 */
	public Connection getConnection() {
		return this.connection;
	}

	/**
	 * @ op 明：获取ComboDataContext
	 */
	public ComboDataContext getDataContext() {
		return this.combo;
	}

	/**
	 * get DoubleValue.
	 */
	@Override
	public Double getDoubleValue(String paraName) {
		return combo.getDoubleValue(paraName);
	}

	/**
	 * get DoubleValue.
	 */
	@Override
	public Double getDoubleValue(String paraName, Double defaultValue) {
		return combo.getDoubleValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：获取错误代码
	 */
	public String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * @ op 明：获取错误描述
	 */
	public String getErrorContext() {
		return this.errorContents;
	}

	/**
	 * get FloatValue.
	 */
	@Override
	public Float getFloatValue(String paraName) {
		return combo.getFloatValue(paraName);
	}

	/**
	 * get FloatValue.
	 */
	@Override
	public Float getFloatValue(String paraName, Float defaultValue) {
		return combo.getFloatValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：获取Http请求
	 * 
	 * @return HttpServletRequest object: Http Request Object
	 */
	public HttpServletRequest getHttpRequest() {
		// Returns whatever setHttpRequest last stored; the cookie lookups below read cookies from
		// it, so it must be set first.
		return externalContext.getHttpRequest();
	}

	/**
	 * @ op 明：获取http响应
	 * 
	 * @return HttpServletResponse对象: http响应
	 */
	public HttpServletResponse getHttpResponse() {
		// createSessionKeyInCookie adds its cookie through this response, so the response must be
		// set before setSessionAttribute runs for a request without an issued key.
		return externalContext.getHttpResponse();
	}

	/**
	 * @ op 明：获取http session
	 * 
	 * @return HttpSession对象:Http Session
	 */
	public HttpSession getHttpSession() {
		return externalContext.getHttpSession();
	}

	/**
	 * get IntegerValue.
	 */
	@Override
	public Integer getIntegerValue(String paraName) {
		return combo.getIntegerValue(paraName);
	}

	/**
	 * get IntegerValue.
	 */
	@Override
	public Integer getIntegerValue(String paraName, Integer defaultValue) {
		return combo.getIntegerValue(paraName, defaultValue);
	}

	/**
	 * get LongValue.
	 */
	@Override
	public Long getLongValue(String paraName) {
		return combo.getLongValue(paraName);
	}

	/**
	 * get LongValue.
	 */
	@Override
	public Long getLongValue(String paraName, Long defaultValue) {
		return combo.getLongValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：获取Object类型数据
	 */
	@Override
	public Object getObjValue(String paraName) {
		return combo.getObjValue(paraName);
	}

	/**
	 * @ op 明：获取Object类型数据
	 */
	@Override
	public Object getObjValue(String paraName, Object defaultValue) {
		return combo.getObjValue(paraName, defaultValue);
	}

	/**
	 * get OutputResult.
	 */
	public List getOutputResult() {
		return combo.getOutputResult();
	}

	/**
	 * @ op 明：获取String类型数据
	 */
	@Override
	public String getStringValue(String paraName) {
		return combo.getStringValue(paraName);
	}

	/**
	 * @ op 明：获取String类型数据
	 */
	@Override
	public String getStringValue(String paraName, String defaultValue) {
		return combo.getStringValue(paraName, defaultValue);
	}

	/**
	 * get Value.
	 */
	@Override
	public Object getValue(String paraName) {
		return combo.getValue(paraName);
	}

	/**
	 * isInScope.
	 */
	@Override
	public boolean isInScope(String paraName) {
		return combo.isInScope(paraName);
	}

	/**
	 * @ op 明：设置actionKey
	 */
	@Override
	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	/**
	 * set ArrayValue.
	 */
	@Override
	public void setArrayValue(String paraName, Object[] aDefaultValue) {
		combo.setArrayValue(paraName, aDefaultValue);
	}

	/**
	 * @ op 明：设置数据库连接
	 */
	public void setConection(Connection conection) {
		this.connection = conection;
	}

	/**
	 * @ op 明：初始化ComboDataContext
	 */
	public void setDataContex(ComboDataContext combo) {
		this.combo = combo;
	}

	/**
	 * set DoubleValue.
	 */
	@Override
	public void setDoubleValue(String paraName, Double defaultValue) {
		combo.setDoubleValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：设置错误场景
	 */
	public void setErrorContext(String errorCode, String errorContents, Object messageArg1, Object messageArg2,
			Object messageArg3, Throwable throwable) {

		// MessageFormat fills {0}, {1} and {2} from the three arguments, so "Field {0} must be
		// under {1}" with "age" and 150 gives "Field age must be under 150". A single quote in the
		// pattern starts quoted text, so literal apostrophes must be doubled. The throwable must
		// not be null, because its message is read for the debug log.
		this.errorCode = errorCode;
		Object args[] = { messageArg1, messageArg2, messageArg3 };
		this.errorContents = MessageFormat.format(errorContents, args);
		logger.debug("errorCode=" + errorCode);
		logger.error("errorContents=" + this.errorContents);
		logger.debug(throwable.getMessage(), throwable);

	}

	/**
	 * @ op 明：设置错误场景
	 */
	public void setErrorContext(String errorCode, String errorContents, Object messageArg1, Object messageArg2,
			Throwable throwable) {

		// Works like the three-argument form but fills only {0} and {1}; a {2} in the pattern is
		// left in the text as written.
		this.errorCode = errorCode;
		Object args[] = { messageArg1, messageArg2 };
		this.errorContents = MessageFormat.format(errorContents, args);
		logger.debug("errorCode=" + errorCode);
		logger.error("errorContents=" + this.errorContents);
		logger.debug(throwable.getMessage(), throwable);

	}

	/**
	 * @ op 明：设置错误场景
	 */
	public void setErrorContext(String errorCode, String errorContents, Object messageArg1, Throwable throwable) {

		// Only {0} is filled, so "User {0} locked" with "bob" becomes "User bob locked".
		this.errorCode = errorCode;
		Object args[] = { messageArg1 };
		this.errorContents = MessageFormat.format(errorContents, args);
		logger.debug("errorCode=" + errorCode);
		logger.error("errorContents=" + this.errorContents);
		logger.debug(throwable.getMessage(), throwable);

	}

	/**
	 * @ op 明：设置错误场景
	 */
	public void setErrorContext(String errorCode, String errorContents, Throwable throwable) {

		// The message is stored exactly as given, with no MessageFormat pass, so braces and quotes
		// stay literal.
		this.errorCode = errorCode;
		this.errorContents = errorContents;
		logger.debug("errorCode=" + errorCode);
		logger.error("errorContents=" + this.errorContents);
		logger.debug(throwable.getMessage(), throwable);

	}

	/**
	 * @ op 明：设置错误场景（无异常类型）
	 */
	public void setErrorContext(String errorCode, String errorContents) {

		// This form takes no throwable, so no stack trace is logged.
		this.errorCode = errorCode;
		this.errorContents = errorContents;
		logger.debug("errorCode=" + errorCode);
		logger.error("errorContents=" + this.errorContents);

	}

	/**
	 * @ op 明：设置错误场景
	 */
	public void setErrorContext(String errorContents) {

		// Leaves errorCode unchanged, so a code from an earlier call stays paired with the new
		// text.
		this.errorContents = errorContents;
		logger.error("errorContents=" + this.errorContents);

	}

	/**
	 * set FloatValue.
	 */
	@Override
	public void setFloatValue(String paraName, Float defaultValue) {
		combo.setFloatValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：设置http请求
	 */
	public void setHttpRequest(HttpServletRequest httpRequest) {
		externalContext.setHttpRequest(httpRequest);
	}

	/**
	 * @ op 明：设置http响应
	 * 
	 * @param httpResponse
	 *            HttpServletResponse object: http 响应
	 */
	public void setHttpResponse(HttpServletResponse httpResponse) {
		externalContext.setHttpResponse(httpResponse);
	}

	/**
	 * @ op 明：设置http session
	 */
	public void setHttpSession(HttpSession httpSession) {
		externalContext.setHttpSession(httpSession);
	}

	/**
	 * set IntValue.
	 */
	@Override
	public void setIntValue(String paraName, Integer defaultValue) {
		combo.setIntValue(paraName, defaultValue);
	}

	/**
	 * set LongValue.
	 */
	@Override
	public void setLongValue(String paraName, Long defaultValue) {
		combo.setLongValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：设置Object类型数据
	 */
	@Override
	public void setObjValue(String paraName, Object defaultValue) {
		combo.setObjValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：set String类型数据
	 */
	@Override
	public void setStringValue(String paraName, String defaultValue) {
		combo.setStringValue(paraName, defaultValue);
	}

	/**
	 * set Value.
	 */
	@Override
	public void setValue(String paraName, Object defaultValue) {
		combo.setValue(paraName, defaultValue);
	}

	/**
	 * @ op 明：获取Session
	 */
	public Session getSession() {
		return externalContext.getSession();
	}

	/**
	 * @ op 明：设置Session
	 */
	public void setSession(Session session) {
		externalContext.setSession(session);
	}

	/**
	 * The key joins the MemCached system name, the current time in milliseconds and a random long
	 * as text. The cache does not hold it yet, so it counts as issued only once
	 * setSessionAttribute adds its attributes entry. A max age of -1 keeps the cookie only until
	 * the browser closes.
	 */
	private String createSessionKeyInCookie() {
		StringBuffer sb = new StringBuffer();
		sb.append(MemCached.getSysName());
		sb.append(System.currentTimeMillis()).append(new SecureRandom().nextLong());
		String sessionId = sb.toString();
		Cookie c = new Cookie("memsessionid", sessionId);
		c.setMaxAge(-1);
		getHttpResponse().addCookie(c);
		return sessionId;
	}

	/**
	 * Takes the first memsessionid cookie and returns its value only if the cache still knows it;
	 * with no cookie, an unknown value or no cache, the result is an empty string.
	 */
	private String getSessionKeyInCookie() {
		Cookie[] cookies = getHttpRequest().getCookies();
		String sessionKeyValue = "";
		if (cookies != null) {
			for(Cookie c : cookies) {
				if (c.getName().equals("memsessionid")) {
					sessionKeyValue = c.getValue();
					break;
				}
			}
		}
		return SessionDataContext.isIssued(sessionKeyValue) ? sessionKeyValue : "";
	}

	/**
	 * All attributes for a key live in one HashMap under "<key>.attributes". An existing map gets
	 * the new entry and is replaced; otherwise a one-entry map is added. The expiry Date is the
	 * configured session length in minutes converted to milliseconds, so 30 gives 1,800,000, and
	 * every call stores that expiry again.
	 */
	public void setSessionAttribute(String key, Object value) {

		String sessionKeyValue = getSessionKeyInCookie();
		if (StringUtils.isEmpty(sessionKeyValue)) {
			sessionKeyValue = createSessionKeyInCookie();
		}
		Object cachedSession = CachedFactory.getCached().get(sessionKeyValue + ".attributes");
		if (cachedSession != null) {
			HashMap map = (HashMap) cachedSession;
			map.put(key, value);
			CachedFactory.getCached().replace(sessionKeyValue + ".attributes", map, new Date(FrameworkConstant.getSessionExpired() * 60 * 1000));
		} else {
			HashMap map = new HashMap();
			map.put(key, value);
			CachedFactory.getCached().add(sessionKeyValue + ".attributes", map, new Date(FrameworkConstant.getSessionExpired() * 60 * 1000));
		}
	}

	/**
	 * Never creates a key or cookie; with no issued key or no attributes map it returns null, and
	 * reading does not refresh the expiry.
	 */
	public Object getSessionAttribute(String key) {
		String sessionKeyValue = getSessionKeyInCookie();
		if (StringUtils.isEmpty(sessionKeyValue)) {
			return null;
		}
		HashMap map = (HashMap) CachedFactory.getCached().get(sessionKeyValue + ".attributes");
		if (map == null) {
			return null;
		}
		return map.get(key);
	}

}
