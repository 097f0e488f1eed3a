package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * A slow step: waits the milliseconds sent as "ms".
 */
public class Pause extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		try {
			Thread.sleep(ac.getLongValue("ms").longValue());
		} catch (InterruptedException e) {
			return 0;
		}
		return 1;
	}
}
