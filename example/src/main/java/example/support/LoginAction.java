package example.support;

import com.telrabex.framework.actions.ActionImp;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.core.FrameworkConstant;

/**
 * Logs the request's loginName in: the name goes into the HTTP session and the shared session-id
 * map, from which SessionList removes it when the session expires.
 */
public class LoginAction extends ActionImp {
	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		String loginName = ac.getStringValue("loginName");
		ac.getHttpSession().setAttribute("loginName", loginName);
		FrameworkConstant.getHmSessionId().put(loginName, ac.getHttpSession().getId());
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception ex) {
	}
}
