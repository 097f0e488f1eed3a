package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * Keeps the role sent as "role" as a session attribute, and reads the session's role back for
 * the page.
 */
public class Role extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		String role = ac.getStringValue("role");
		if (role != null && role.length() > 0) {
			ac.setSessionAttribute("role", role);
		}
		ac.setObjValue("myrole", ac.getSessionAttribute("role"));
		return 1;
	}
}
