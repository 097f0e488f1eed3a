/*
 * Plain holder for the outside objects an ActionContext hands to actions: the servlet request, the
 * response, the HTTP session and a Hibernate Session. Each field stays null until its setter is
 * called. The two sessions are separate fields, so getSession returns the Hibernate one, not the
 * HTTP one.
 */
package com.telrabex.framework.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.hibernate.Session;

/**
 * ActionContext所持有的外部对象：HTTP请求、响应、HTTP会话和Hibernate会话。
 */
public class ExternalContext {
	private HttpServletRequest httpRequest = null;
	private HttpServletResponse httpResponse = null;
	private HttpSession httpSession = null;
	private Session session = null;

	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public HttpServletResponse getHttpResponse() {
		return httpResponse;
	}

	public void setHttpResponse(HttpServletResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
