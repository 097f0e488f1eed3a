package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * A flow step that adds its letter to "trail" and returns the number sent in the parameter of
 * that letter (1 when it is absent). The letters are the nested classes A to D.
 */
public class Trail extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		String letter = getClass().getSimpleName().toLowerCase();
		ac.setStringValue("trail", ac.getStringValue("trail", "") + letter);
		return ac.getIntegerValue(letter, Integer.valueOf(1)).intValue();
	}

	public static class A extends Trail {
	}

	public static class B extends Trail {
	}

	public static class C extends Trail {
	}

	public static class D extends Trail {
	}
}
