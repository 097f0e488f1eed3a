/*
 * Plain holder for one Data node: its name, its type, its default value as text, an output flag
 * and its current values. clone is shallow, so a copy shares the same values object with the
 * original until setValues on either replaces it.
 */
package com.telrabex.framework.actions;

/**
 * Action或Channel中Data节点的定义及其取值。
 */
public class ActionContextDataBean implements Cloneable {
	private String name = null;
	private String type = null;
	private String defaultValue = null;
	private boolean output = false;
	private Object values = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isOutput() {
		return output;
	}

	public void setOutput(boolean output) {
		this.output = output;
	}

	public Object getValues() {
		return values;
	}

	public void setValues(Object values) {
		this.values = values;
	}

	@Override
	public ActionContextDataBean clone() {
		try {
			// The class implements Cloneable, so super.clone does not throw here, and the catch
			// only satisfies the checked exception.
			return (ActionContextDataBean) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
