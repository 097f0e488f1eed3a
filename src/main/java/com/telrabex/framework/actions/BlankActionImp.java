package com.telrabex.framework.actions;

import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

/** 空操作实现 */
public abstract class BlankActionImp implements Action {

	/**
	 * 空操作执行<br>不做任何处理直接执行performExecute。 <BR>
	 * 
	 * @param ac
	 *            上下文
	 * @return 操作执行的状态:0 ：失败 , 1 ：成功
	 */
	public final int execute(ActionContext ac) {
		// There is no connection, rule or exception handling here. Exceptions from either call
		// reach the caller, and a non-1 verifyParameters result is returned unchanged.
		int i_result = verifyParameters(ac);
		if (i_result == 1) {
			i_result = performExecute(ac);
		}
		return i_result;
	}

	/**
	 * 验证页面所传的参数的合法性 <BR>
	 * 
	 * @return
	 *         <li><b>返回值只能在0、1范围内，且代表以下状态：</b></li>
	 *         <ol>
	 *         <li>0：失败 </li><li>1：成功</li></ol>
	 */
	protected int verifyParameters(ActionContext ac) {
		// The default accepts every request.
		return 1;
	}

	/**
	 * 执行程序逻辑<BR>
	 * 
	 * @param ac
	 *            上下文
	 * @return
	 *         <li><b>返回值只能在0、1范围内，且代表以下状态：</b></li>
	 *         <ol>
	 *         <li>0：失败 </li><li>1：成功</li></ol>
	 */
	protected abstract int performExecute(ActionContext ac);

	protected Logger logger = LogService.newInstance().getLogger(
			BlankActionImp.class.getName());

}
