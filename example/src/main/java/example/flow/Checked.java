package example.flow;

import com.telrabex.framework.actions.ActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * An ActionImp step on the number "n": the parameter check wants a number (negative fails it),
 * the rule wants n below 100, and 13 fails the work itself. Each stage adds its name to "trail".
 */
public class Checked extends ActionImp {
	@Override
	protected int verifyParameters(ActionContext ac) throws Exception {
		note(ac, "verifyParameters");
		return ac.getIntegerValue("n").intValue() < 0 ? 0 : 1;
	}

	@Override
	protected int verifyRools(ActionContext ac) throws Exception {
		note(ac, "verifyRools");
		if (ac.getIntegerValue("n").intValue() >= 100) {
			throw new IllegalArgumentException("n must be below 100");
		}
		return 1;
	}

	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		note(ac, "performExecute");
		setRequestToActionContext(ac);
		if (ac.getIntegerValue("n").intValue() == 13) {
			throw new IllegalStateException("13 is not accepted");
		}
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception ex) {
		note(ac, "doException");
		ac.setErrorContext("FLOW-0013", ex.getMessage());
	}

	private void note(ActionContext ac, String stage) {
		ac.setStringValue("trail", ac.getStringValue("trail", "") + stage + ";");
	}
}
