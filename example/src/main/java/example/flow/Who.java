package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * Reads the session's user name back for the page.
 */
public class Who extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		ac.setStringValue("who", ac.getStringValue("userName", "nobody"));
		return 1;
	}
}
