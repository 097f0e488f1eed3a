/*
 * Routes each parameter name to one of three sub-contexts. A name goes to the session context if
 * that context reports it in scope, otherwise to the channel context if one is present and in
 * scope, otherwise to the request context. Reads follow the same order and return null when no
 * context holds the name. Output results combine only the request and channel contexts. Any
 * sub-context may be null, but writes need a request context.
 */
package com.telrabex.framework.context;

import java.util.LinkedList;
import java.util.List;

/**
 * <P>类功能说明：组合session、channel、request三类DataContext，
 * 取值和设值时按session、channel、request的顺序查找参数所在的上下文
 */
public class ComboDataContext extends SubDataContext {

	private SessionDataContext sessionDataContext = null;
	private ChannelDataContext channelDataContext = null;
	private RequestDataContext requestDataContext = null;
	
	/**
	 * @ op 明：获取channelDataContext
	 */
	public DataContext getChannelDataContext() {
		return channelDataContext;
	}

	/**
	 * @ op 明：设置channelDataContext
	 */
	public void setChannelDataContext(ChannelDataContext channelDataContext) {
		this.channelDataContext = channelDataContext;
	}

	/**
	 * @ op 明：获取sessionDataContext
	 */
	public DataContext getSessionDataContext() {
		return sessionDataContext;
	}

	/**
	 * @ op 明：设置sessionDataContext
	 */
	public void setSessionDataContext(SessionDataContext sessionDataContext) {
		this.sessionDataContext = sessionDataContext;
	}

	/**
	 * @ op 明：获取requestDataContext
	 */
	public DataContext getRequestDataContext() {
		return requestDataContext;
	}

	/**
	 * @ op 明：设置requestDataContext
	 */
	public void setRequestDataContext(RequestDataContext requestDataContext) {
		this.requestDataContext = requestDataContext;
	}

	/**
	 * @ op 明：设置值，参数不在session和channel中时放到request中
	 */
	@Override
	public void setValue(String paraName, Object defaultValue) {
		// Session scope is tested first, so a name known to both session and request is always
		// written to the session. The last branch has no null check, so a combo without a request
		// context throws here for any name no other context claims.
		if (sessionDataContext != null && sessionDataContext.isInScope(paraName)) {
			sessionDataContext.setValue(paraName, defaultValue);
		} else if (channelDataContext != null && channelDataContext.isInScope(paraName)) {
			channelDataContext.setValue(paraName, defaultValue);
		} else {
			requestDataContext.setValue(paraName,  defaultValue);
		}
	}

	/**
	 * @ op 明：从参数所在的上下文中获取值
	 */
	@Override
	public Object getValue(String paraName) {
		// Returns the value from the first context that claims the name, even when that value is
		// null. A name among the session's configured keys but never stored therefore yields null
		// without the request context being consulted.
		Object obj = null;
		if (sessionDataContext != null && sessionDataContext.isInScope(paraName)) {
			obj = sessionDataContext.getValue(paraName);
		} else if (channelDataContext != null && channelDataContext.isInScope(paraName)) {
			obj =  channelDataContext.getValue(paraName);
		} else if (requestDataContext != null && requestDataContext.isInScope(paraName)) {
			obj= requestDataContext.getValue(paraName);
		}
		return obj;
	}

	/**
	 * @ op 明：判断参数是否存在于任一上下文中
	 */
	@Override
	public boolean isInScope(String paraName) {
		// Checks every context that is present, unlike getValue, which stops at the first match;
		// an absent context counts as not in scope.
		boolean inRequest = false;
		boolean inChannel = false;
		boolean inSession = false;
		if(requestDataContext!=null){
			inRequest =requestDataContext.isInScope(paraName);
		}
		if(channelDataContext!=null){
			inChannel = channelDataContext.isInScope(paraName);
		}
		if(sessionDataContext!=null){
			inSession = sessionDataContext.isInScope(paraName);
		}
		if ((inRequest) || (inChannel) || (inSession)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @ op 明：合并request和channel中的返回结果
	 */
	@Override
	public List getOutputResult() {
	  // Request results come first, then channel results; session results are never included, and
	  // every call returns a new list.
	  List list =  new LinkedList();
	  if(requestDataContext!=null){
		 list.addAll(requestDataContext.getOutputResult());
	  }
	  if(channelDataContext!=null){
		 list.addAll(channelDataContext.getOutputResult());
	  }
	  return list; 
	}
}
