package com.telrabex.framework.actions;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 操作信息对象
 * 
 */
public class ActionBean {
	private String actionid = null;// 对应action类名

	private String description = null;// 操作描述

	/**
	 * Class name that FlowAction instantiates on an "error" route; null or empty means no error
	 * action runs.
	 */
	private String errorAction = null;// 错误操作

	private List actionContextData = new LinkedList();/*
													 * 对应dataIn/dataOut
													 */

	// 执行步骤-数据类型是List<ActionStepBean>
	private List actionSteps = new LinkedList();

	private String roolid = null;

	private List actionDestination = new LinkedList();

	public String getRoolid() {
		return roolid;
	}

	public void setRoolid(String roolid) {
		this.roolid = roolid;
	}

	/**
	 * 获取actionContextData(dataIn/dataOut的设置,数据类型是List<ActionDataContextBean>)
	 * 
	 * @return list of ActionDataContextBean
	 */
	public List getActionContextData() {
		// Returns the list itself, so changes made by callers affect this bean.
		return actionContextData;
	}

	/**
	 * 设置actionContextData数据
	 * 
	 * @param actionContextData
	 */
	public void setActionContextData(List actionContextData) {
		this.actionContextData = actionContextData;
	}

	/**
	 * @return Returns the actionid.
	 */
	public String getActionid() {
		return actionid;
	}

	/**
	 * @param actionid
	 *            The actionid to set.
	 */
	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	/**
	 * 获取actionSteps数据
	 * 
	 * @return 数据类型是List<ActionStepBean>
	 */
	public List getActionSteps() {
		// FlowAction reads this list by 1-based position, so its order fixes the numbers used in
		// step routing.
		return actionSteps;
	}

	/**
	 * 设置actionSteps
	 * 
	 * @param actionSteps
	 */
	public void setActionSteps(List actionSteps) {
		// With a null or empty list, FlowAction.execute throws on its first step lookup.
		this.actionSteps = actionSteps;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 获取actionDestination
	 * 
	 * @return
	 */
	public List getActionDestination() {
		return actionDestination;
	}

	/**
	 * 设置actionDestination
	 * 
	 * @param actionDestination
	 */
	public void setActionDestination(List actionDestination) {
		this.actionDestination = actionDestination;
	}

	public String getErrorAction() {
		return errorAction;
	}

	public void setErrorAction(String errorAction) {
		this.errorAction = errorAction;
	}

}
