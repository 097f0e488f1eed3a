package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * Keeps the user's name in the session data (Channel SessionContext "userName").
 */
public class Login extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		ac.setStringValue("userName", ac.getStringValue("name"));
		return 1;
	}
}
