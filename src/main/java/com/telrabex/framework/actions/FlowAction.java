/*
 * Treats an ActionBean's step list as a small state machine. Each step's class is created by
 * reflection and its execute(context) is called. The Integer result selects an "on<result>Do" or
 * "onOtherDo" route: "next", "return", "error" or a 1-based step number. An "error" route runs the
 * bean's error action and returns APP_BIZ_ERROR. An exception while running a step records the
 * class under RunErrorAction and returns APP_RUN_ERROR. retValue chooses between a result pinned
 * by an isResult step and the latest result.
 */
package com.telrabex.framework.actions;

import com.telrabex.framework.context.DataContext;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;
import com.telrabex.framework.utils.ReflectHelper;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 流程action
 * 
 * 
 */
public class FlowAction {
	/**
	 * Returned for any exception inside the step try block: class loading, instantiation, a
	 * missing execute method, invocation, a non-Integer result or an unparsable route.
	 */
	public static final int APP_RUN_ERROR = -1; // 运行环境异常

	/**
	 * Returned after a route resolves to "error" and the bean's error action has run.
	 */
	public static final int APP_BIZ_ERROR = -2; // 业务异常

	private static Logger logger = LogService.newInstance().getLogger(
			FlowAction.class.getName());

	/**
	 * 
	 * 执行
	 * 
	 * @param ab
	 *            操作对象
	 * @param context
	 *            流程数据上下文
	 * @return 返回结果
	 */
	public static int execute(ActionBean ab, DataContext context) {

		List stepList = ab.getActionSteps();
		ActionStepBean asb = null;
		Object stepInstance = null;

		Class cls = null;
		Method method = null;
		Object result = null;

		// step counts steps run; i_flow is the current position, and the flow ends on the last one.
		int step = 0;
		int i_flow = 1;

		String roolId = ab.getRoolid();
		if (roolId != null) {
			if (!"".equals(roolId)) {
			}
		}

		Integer returnResult = null;

		// Nothing limits the number of iterations: routes that point back to earlier step numbers
		// repeat those steps until some step returns or errors.
		while (true) {
			step++;

			// This line is outside the try. An empty list, or a position below 1 left by a
			// negative route number, throws here to the caller instead of becoming APP_RUN_ERROR.
			asb = (ActionStepBean) stepList.get(i_flow - 1);

			try {
				// 实例化类
				cls = ReflectHelper.classForName(asb.getClassname());
				stepInstance = cls.newInstance();

				logger.debug(
						new StringBuilder(" [action] ").append(
								asb.getClassname()).toString());

				// getMethod matches parameter types exactly, so each step's execute must declare
				// the context's runtime class, not a supertype.
				method = cls.getMethod("execute", context.getClass());
				result = method.invoke(stepInstance, context);

				// isResult "true" pins this step's value for the final return. Otherwise a result
				// of 0 clears any pinned value. Example: step 1 (isResult) returns 5 and step 2
				// returns 1, so 5 is returned; if step 2 returns 0 instead, 0 is returned.
				if (asb.getIsResult() != null
						&& asb.getIsResult().equalsIgnoreCase("true")) {
					returnResult = ((Integer) result).intValue();
				} else {
					if (((Integer) result).intValue() == 0) {
						returnResult = null;
					}
				}

				logger.debug(new StringBuilder(" [action result] ").append(
						String.valueOf(result)).toString());

				// The route key comes from the result, for example 1 gives "on1Do". "onOtherDo" is
				// also read from this map, not from the onOtherDo field.
				String s_flow = asb
						.getOnDO(new StringBuilder("on").append(
								result.toString()).append("Do").toString());

				// On the last step only an "error" route is honoured; any other route, or none,
				// ends the flow through retValue.
				if (i_flow == stepList.size()) {
					if (s_flow != null) {
						if (s_flow.equalsIgnoreCase("error")) {
							executeErrorAction(ab.getErrorAction(), context);

							context.setStringValue("RunErrorAction", asb
									.getClassname());
							return APP_BIZ_ERROR;
						}
					} else {
						if (asb.getOnDO("onOtherDo") != null) {
							s_flow = asb.getOnDO("onOtherDo");
							if (s_flow.equalsIgnoreCase("error")) {
								executeErrorAction(ab.getErrorAction(), context);
								context.setStringValue("RunErrorAction", asb
										.getClassname());
								return APP_BIZ_ERROR;
							}
						}
					}
					return retValue(result, returnResult);
				}

				if (s_flow != null) {
					if (s_flow.equalsIgnoreCase("return")) {
						return retValue(result, returnResult);
					} else if (s_flow.equalsIgnoreCase("error")) { // 执行异常处理
						executeErrorAction(ab.getErrorAction(), context);

						context.setStringValue("RunErrorAction", asb
								.getClassname());

						return APP_BIZ_ERROR;
					} else if (s_flow.equalsIgnoreCase("next")) {
						i_flow++;
					} else {
						// With 3 steps, "5" acts like next, "0" returns and "2" jumps to step 2.
						// Non-numeric text throws NumberFormatException and yields APP_RUN_ERROR.
						int li_flow = Integer.parseInt(s_flow);
						if (li_flow > stepList.size()) {
							i_flow++;
						} else if (li_flow == 0) {
							return retValue(result, returnResult);
						} else {
							i_flow = li_flow;
						}
					}
				} else {
					// Without a matching "on<result>Do" entry, onOtherDo decides the route; if it
					// is absent too, the flow advances one step.
					if (asb.getOnDO("onOtherDo") != null) {
						s_flow = asb.getOnDO("onOtherDo");
					} else {
						i_flow++;
						continue;
					}
					if (s_flow.equalsIgnoreCase("return")) {
						return retValue(result, returnResult);
					} else if (s_flow.equalsIgnoreCase("error")) { // 执行异常处理
						executeErrorAction(ab.getErrorAction(), context);

						context.setStringValue("RunErrorAction", asb
								.getClassname());
						return APP_BIZ_ERROR;
					} else if (s_flow.equalsIgnoreCase("next")) {
						i_flow++;
					} else {
						int li_flow = Integer.parseInt(s_flow);
						if (li_flow > stepList.size()) {
							i_flow++;
						} else if (li_flow == 0) {
							return retValue(result, returnResult);
						} else {
							i_flow = li_flow;
						}
					}
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				context.setStringValue("RunErrorAction", asb.getClassname());

				return APP_RUN_ERROR;
			}
		}
	}

	/**
	 * 有指定的结果时返回该结果，否则返回当前步骤的结果
	 * 
	 * @param result
	 * @param returnResult
	 */
	public static int retValue(Object result, Integer returnResult) {
		// returnResult is non-null only while a pinned isResult value survives; otherwise the
		// latest step's result is unboxed.
		if (returnResult == null) {
			return ((Integer) result).intValue();
		} else {
			return returnResult;
		}
	}

	/**
	 * 执行异常处理
	 * 
	 * @param errAction
	 *            错误执行
	 * @param context
	 *            流程上下文
	 */
	public static void executeErrorAction(String errAction, DataContext context) {
		Object obj = null;

		Class cls = null;
		Method method = null;
		// A null or empty error action does nothing. Failures inside it are only logged, so the
		// caller still returns APP_BIZ_ERROR.
		if (errAction != null && !errAction.equals("")) {
			try {
				cls = ReflectHelper.classForName(errAction);
				obj = cls.newInstance();

				method = cls.getMethod("execute", context.getClass());
				method.invoke(obj, context);

				logger.debug(errAction);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}

}
