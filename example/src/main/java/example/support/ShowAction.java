package example.support;

import com.telrabex.framework.actions.ActionImp;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.service.MessageService;

/**
 * Counts the request's tags for the JSP page; without a name it sets the business error.
 */
public class ShowAction extends ActionImp {
	@Override
	protected int verifyParameters(ActionContext ac) throws Exception {
		if (StringIsNullOrEmpty(ac.getStringValue("name"))) {
			ac.setErrorContext("SUPPORT-00001", MessageService.getMessage("SUPPORT-00001"));
			return 0;
		}
		return 1;
	}

	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		Object[] tags = ac.getArrayValue("tags");
		ac.setObjValue("count", Integer.valueOf(tags == null ? 0 : tags.length));
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception ex) {
	}
}
