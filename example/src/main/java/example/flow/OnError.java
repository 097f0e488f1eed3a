package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * The actions' ErrorAction: marks the trail with "!" and keeps the error code for the page.
 */
public class OnError extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		ac.setStringValue("trail", ac.getStringValue("trail", "") + "!");
		ac.setStringValue("errCode", ac.getErrorCode());
		return 1;
	}
}
