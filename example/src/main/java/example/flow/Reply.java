package example.flow;

import com.telrabex.frameext.business.service.BusinessService;
import com.telrabex.framework.context.ActionContext;

/**
 * Answers an ajax call with a JSON message instead of a page.
 */
public class Reply extends BusinessService {
	@Override
	public int execute(ActionContext ac) throws Exception {
		putMessage(RESULT, "Hello, " + ac.getStringValue("name") + "!");
		writeMessage(ac);
		return AJAX;
	}
}
