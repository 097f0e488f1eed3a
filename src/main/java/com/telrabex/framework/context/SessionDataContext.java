/*
 * Stores session parameters in the shared cache instead of the servlet session. Each value lives
 * under "<key>.<name>"; the key comes from an issued memsessionid cookie or, failing that, from
 * the servlet session id, which is written into a new cookie. Alongside each value, a marker entry
 * under the bare key and a "<key>.session_id" entry are kept alive with the same expiry. Reads and
 * writes both refresh that expiry. Which names belong here depends on the keys of a configured
 * session map, not on what the cache holds.
 */
package com.telrabex.framework.context;

import com.telrabex.frameext.cache.Cached;
import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SessionDataContext extends SubDataContext {

	private HttpServletRequest request;
	/**
	 * Must be set before a read or write on a request without an issued cookie, because the new
	 * cookie is added to this response.
	 */
	private HttpServletResponse response;

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	private static Logger logger = LogService.newInstance().getLogger(SessionDataContext.class.getName());

	/**
	 * The map argument is not kept; isInScope takes the scope from
	 * FrameworkConstant.getHmSession() instead.
	 */
	public SessionDataContext(Map hmSessionData, HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Lists the keys of hmParaValue, which isInScope replaces with the configured session map, and
	 * reads each value from the cache through getValue, which may refresh expiry or add a cookie.
	 */
	public Map getContextMap() {
		Map map = new HashMap();
		int mapsize = hmParaValue.size();
		Iterator keyValuePairs = hmParaValue.entrySet().iterator();
		for (int i = 0; i < mapsize; i++) {
			Map.Entry entry = (Map.Entry) keyValuePairs.next();
			String key = (String) entry.getKey();
			Object value = getValue(key);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * request.getSession() creates a servlet session when none exists, and its id becomes the
	 * cache key; a max age of -1 limits the cookie to the browser session.
	 */
	private String createSessionKeyInCookie(HttpServletRequest request, HttpServletResponse response) {
		String sessionId = request.getSession().getId();
		Cookie c = new Cookie("memsessionid", sessionId);
		c.setMaxAge(-1);
		response.addCookie(c);
		return sessionId;
	}

	/**
	 * Only the first memsessionid cookie is considered; an empty result means no cookie, an
	 * unissued value or no cache.
	 */
	public static String getSessionKeyInCookie(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		String sessionKeyValue = "";
		if(cookies!=null){
			for(Cookie c : cookies) {
				if (c.getName().equals("memsessionid")) {
					sessionKeyValue = c.getValue();
					break;
				}
			}
			return isIssued(sessionKeyValue) ? sessionKeyValue : "";
		}
		return "";
	}

	/**
	 * A cookie's key counts only while the cache holds its live marker or its attributes, so a key
	 * that the server did not issue, or that has expired, starts a new session.
	 */
	static boolean isIssued(String sessionKeyValue) {
		// With no cache every key counts as unissued, so every call looks like a fresh session.
		Cached cached = CachedFactory.getCached();
		return StringUtils.isNotEmpty(sessionKeyValue) && cached != null
				&& (cached.isExists(sessionKeyValue) || cached.isExists(sessionKeyValue + ".attributes"));
	}

	/**
	 * @ op 明：从缓存中获取参数值，并延长其过期时间
	 */
	@Override
	public Object getValue(String paraName) {
		// Even a read creates and sends a cookie when no key is issued, so getValue needs the
		// response as well.
		String sessionKeyValue = getSessionKeyInCookie(request);
		if (StringUtils.isEmpty(sessionKeyValue)) {
			sessionKeyValue = createSessionKeyInCookie(request, response);
		}
		Cached cached = CachedFactory.getCached();

		if (cached == null) {
			logger.error("缓存服务没有启动！");
			return null;
		}

		// A miss returns before the marker is touched, so a key created by this call stays
		// unissued on the next request.
		if (!cached.isExists(sessionKeyValue + "." + paraName)) {
			return null;
		}

		// Writing the marker here is what keeps isIssued true for this key on later requests.
		setMemSessionId(cached, sessionKeyValue);

		Object value = cached.get(sessionKeyValue + "." + paraName);

		// The value is stored again with a new expiry Date, so every read extends entries that are
		// in use.
		cached.setExpiryTime(sessionKeyValue + "." + paraName, value, new Date(FrameworkConstant.getSessionExpired() * 60 * 1000));

		return value;
	}

	/**
	 * @ op 明：把参数值存放到缓存中
	 */
	@Override
	public synchronized void setValue(String paraName, Object value) {
		String sessionKeyValue = getSessionKeyInCookie(request);
		// isBlank also rejects keys that are only whitespace, while getValue checks with isEmpty.
		if (StringUtils.isBlank(sessionKeyValue)) {
			sessionKeyValue = createSessionKeyInCookie(request, response);
		}
		Cached cached = CachedFactory.getCached();
		if (cached == null) {
			logger.error("缓存服务没有启动！");
			return;
		}

		setMemSessionId(cached, sessionKeyValue);

		if (cached.isExists(sessionKeyValue + "." + paraName)) {
			cached.replace(sessionKeyValue + "." + paraName, value, new Date(FrameworkConstant.getSessionExpired() * 60 * 1000));
		} else {
			cached.add(sessionKeyValue + "." + paraName, value, new Date(FrameworkConstant.getSessionExpired() * 60 * 1000));
		}
	}

	private void setMemSessionId(Cached cached, String sessionKeyValue) {
		// The expiry is the configured session length in minutes converted to milliseconds. The
		// marker holds 1 and the session_id entry holds the key itself; an existing marker chooses
		// replace over add for both.
		Date expireTime = new Date(FrameworkConstant.getSessionExpired() * 60 * 1000);
		if (cached.isExists(sessionKeyValue)) {
			cached.replace(sessionKeyValue, Integer.valueOf(1), expireTime);
			cached.replace(sessionKeyValue + "." + "session_id", sessionKeyValue, expireTime);
		} else {
			cached.add(sessionKeyValue, Integer.valueOf(1), expireTime);
			cached.add(sessionKeyValue + "." + "session_id", sessionKeyValue, expireTime);
		}
	}

	/**
	 * @ op 明： 判断paraName对象存在
	 */
	@Override
	public boolean isInScope(String paraName) {
		try {
			// Assigns the configured session map to hmParaValue as a side effect, then scans its
			// keys for one equal to the name. A null map, a null key or a non-String key ends up
			// in the catch, which reports false.
			Iterator iterator = (hmParaValue = FrameworkConstant.getHmSession()).keySet().iterator();
			String key;
			do {
				if (!iterator.hasNext()) {
					return false;
				}
				key = (String) iterator.next();
			} while (!key.equals(paraName));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

}
