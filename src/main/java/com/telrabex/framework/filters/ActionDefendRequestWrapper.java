/*
 * Request wrapper that decodes the "action" parameter, matched in any case, before callers read
 * it. Other parameters pass through unchanged. The constructor picks a session id once and keeps
 * it as the key for actionDecrypt. A value is decrypted only if it starts with the configured
 * prefix, which is stripped first. A failed decrypt turns into a fixed placeholder action. Only
 * getParameter is overridden.
 */
package com.telrabex.framework.filters;

import com.telrabex.framework.context.SessionDataContext;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;
import com.telrabex.framework.utils.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 
 * Description: 提供Action解密功能  防止用户修改request中的action。
 *
 */
public final class ActionDefendRequestWrapper extends HttpServletRequestWrapper{
	
	private String sessionid=null;
	private static Logger logger=LogService.newInstance().getLogger(ActionDefendRequestWrapper.class.getName());
	
	public ActionDefendRequestWrapper(HttpServletRequest servletRequest) {
		super(servletRequest);
		//通过sessionContext获取
		sessionid=SessionDataContext.getSessionKeyInCookie(servletRequest);
		// The cookie value from SessionDataContext wins, and the container's requested session id
		// is used only when that is null.
		if ( sessionid==null ) {
			sessionid = servletRequest.getRequestedSessionId();
		}
		logger.debug(sessionid==null ? "session id missing" : "session id present");
	}
	
	public String getParameter(String parameter) {
		if ( parameter!=null && parameter.equalsIgnoreCase("action")) {
			String value=super.getParameter(parameter);
			if (value==null) {
				return null;
			}
			return decryptAction(value);
		}else{
			return super.getParameter(parameter);
		}		
	}
	
	/**
	 * Without the prefix the value is returned as it is. With the prefix, any exception yields
	 * "KDA_Action_Not_Found" rather than propagating.
	 */
	private String decryptAction(String value){
		if(value.startsWith(FrameworkConstant.getActionDefendPrefix())){
			value=value.replaceFirst(FrameworkConstant.getActionDefendPrefix(), "");
			try {
				value= new String(StringUtil.actionDecrypt(value, sessionid));
			}catch (Exception e) {	
				value="KDA_Action_Not_Found";
				logger.debug("action decrypt failed");
			}
		}		
		return value;
	}
	
}
