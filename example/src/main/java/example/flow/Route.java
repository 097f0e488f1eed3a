package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * Returns the number sent as "code", so the action's destination is chosen by it; a code that is
 * not a number makes the step fail. The "tag" values are joined into "tags" for the form.
 */
public class Route extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		Object[] tags = ac.getArrayValue("tag");
		StringBuilder sb = new StringBuilder();
		if (tags == null) {
			sb.append("-");
		} else {
			for (Object tag : tags) {
				sb.append(sb.length() == 0 ? "" : ",").append(tag);
			}
		}
		ac.setStringValue("tags", sb.toString());
		return ac.getIntegerValue("code").intValue();
	}
}
