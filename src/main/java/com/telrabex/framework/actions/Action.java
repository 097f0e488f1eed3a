package com.telrabex.framework.actions;

import com.telrabex.framework.context.ActionContext;

/**
 * 操作
 * 
 */
public interface Action
{

	/**
	 * 执行操作
	 * 
	 * @param context
	 *            上下文
	 * @return 操作执行的状态，0：失败，1：成功
	 */
	int execute(ActionContext context);
}
