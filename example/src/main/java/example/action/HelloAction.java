package example.action;

import com.telrabex.framework.actions.ActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * Puts a greeting for the request's name into the action context.
 */
public class HelloAction extends ActionImp {
	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		ac.setStringValue("greeting", "Hello, " + ac.getStringValue("name") + "!");
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception ex) {
	}
}
