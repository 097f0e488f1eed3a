/*
 * When a servlet session ends, removes the session's loginName entry from the framework's shared
 * session-id map and prints that name to standard output. Session creation does nothing.
 */
package com.telrabex.frameext.acl;

import com.telrabex.framework.core.FrameworkConstant;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionList implements HttpSessionListener {
	public void sessionCreated(HttpSessionEvent se) {
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		FrameworkConstant.getHmSessionId().remove(
				se.getSession().getAttribute("loginName"));
		System.out
				.println("remove session ---- 由于session过期退出:+"
						+ se.getSession().getAttribute("loginName"));
	}
}
