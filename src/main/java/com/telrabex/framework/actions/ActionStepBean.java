package com.telrabex.framework.actions;

import java.util.HashMap;

/**
 * 操作执行步骤信息对象
 * 
 * 
 */

// action 节点的下级节点 包括on1 onOtherDo classname
public class ActionStepBean {

	// 对应action类的同名属性
	private String id = null;

	// class属性
	private String classname = null;

	// 对应action类的同名属性
	private String on1Do = null;

	// 对应action类的同名属性
	private String onOtherDo = null;

	// 对应action类的同名属性
	private String isResult = null;

	// 所有以on开头，且以do结尾的属性

	private HashMap onDo = null;

	/**
	 * onDo holds routes keyed "on<result>Do" or "onOtherDo". Values are "return", "error", "next"
	 * or a 1-based step number.
	 */
	public ActionStepBean() {
		super();
		onDo = new HashMap();

	}

	/**
	 * 获取String
	 * 
	 * @param key
	 * @return
	 */
	public String getOnDO(String key) {
		// Casts to String, so a non-String value stored by setOnDO throws ClassCastException here.
		return (String) onDo.get(key);
	}

	/**
	 * 设置onDo参数
	 * 
	 * @param key
	 * @param value
	 */
	public void setOnDO(String key, Object value) {
		this.onDo.put(key, value);
	}

	/**
	 * @return Returns the classname.
	 */
	public String getClassname() {
		return classname;
	}

	/**
	 * @param classname
	 *            The classname to set.
	 */
	public void setClassname(String classname) {
		this.classname = classname;
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return Returns the on1Do.
	 */
	public String getOn1Do() {
		return on1Do;
	}

	/**
	 * @param on1Do
	 *            The on1Do to set.
	 */
	public void setOn1Do(String on1Do) {
		// FlowAction routes only from the onDo map, not from this field.
		this.on1Do = on1Do;
	}

	/**
	 * @return Returns the onOtherDo.
	 */
	public String getOnOtherDo() {
		return onOtherDo;
	}

	/**
	 * @param onOtherDo
	 *            The onOtherDo to set.
	 */
	public void setOnOtherDo(String onOtherDo) {
		this.onOtherDo = onOtherDo;
	}

	/**
	 * @return Returns the isResult.
	 */
	public String getIsResult() {
		// FlowAction treats "true", in any case, as making this step's result the flow's result.
		return isResult;
	}

	/**
	 * @param isResult
	 *            The isResult to set.
	 */
	public void setIsResult(String isResult) {
		this.isResult = isResult;
	}
}
