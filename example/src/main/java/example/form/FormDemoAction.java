package example.form;

import com.telrabex.framework.actions.ActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * Puts a saved record into the action context for the form forms/form/demo.html, the number of
 * rows for its loop, and the user name (a session value) when the request gives one.
 */
public class FormDemoAction extends ActionImp {
	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		if (!StringIsNullOrEmpty(ac.getStringValue("user"))) {
			ac.setStringValue("userName", ac.getStringValue("user"));
		}
		ac.setIntValue("rowCount", Integer.valueOf(ac.getStringValue("rows")));
		ac.setStringValue("name", "Ann");
		ac.setStringValue("pwd", "secret");
		ac.setStringValue("code", "A-7");
		ac.setStringValue("remark", "First visit");
		ac.setStringValue("agree", "Y");
		ac.setStringValue("hobby", "01,03");
		ac.setStringValue("sex", "2");
		ac.setStringValue("city", "20");
		ac.setStringValue("level", "Senior");
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception ex) {
	}
}
