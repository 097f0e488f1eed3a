/*
 * Holds request-scoped parameters in a synchronized map from parameter name to
 * ActionContextDataBean, and offers typed getters and setters over each bean's values. Every typed
 * getter goes through getValue, which finds the bean with getActionContextDataBean and returns its
 * values. A name becomes readable only after setActionContextDataBean has stored a bean under it.
 * The typed setters all go to setValue, which changes the values inside an existing bean and never
 * adds a name. getOutputResult gathers the beans flagged as output.
 */
package com.telrabex.framework.context;

import com.telrabex.framework.actions.ActionContextDataBean;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SubDataContext implements DataContext {
	private static Logger logger = LogService.newInstance().getLogger(SubDataContext.class.getName());
	/**
	 * Keys are parameter names. Values are usually ActionContextDataBean objects, but any object
	 * can be put here, and the lookups below treat non-bean entries as missing.
	 */
	protected Map hmParaValue;

	public SubDataContext() {
		hmParaValue = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Returns null both when the name is absent and when the stored object is not an
	 * ActionContextDataBean, so a caller cannot tell these two cases apart.
	 */
	public ActionContextDataBean getActionContextDataBean(String paraName) {
		Object o = hmParaValue.get(paraName);

		if (o != null) {
			if (o instanceof ActionContextDataBean) {
				return (ActionContextDataBean) o;
			}
		} else {
			return null;
		}
		return null;
	}

	public String getActionKey() {
		return null;
	}

	public Map getActionPara() {
		return null;
	}

	public Object[] getArrayValue(String paraName) {
		Object obj = getValue(paraName);
		// Only null maps to null. Any other value that is not an Object[], such as a String, makes
		// the cast throw ClassCastException.
		return (obj == null) ? null : (Object[]) obj;
	}

	public Object[] getArrayValue(String paraName, Object[] aDefaultValue) {
		Object obj = getValue(paraName);
		return (obj == null) ? aDefaultValue : (Object[]) obj;
	}

	public Double getDoubleValue(String paraName) {
		Object obj = getValue(paraName);
		// Converts through toString, so a stored "3.5" or Double 3.5 both give 3.5. An empty
		// string counts as missing and gives null, while text like "abc" throws
		// NumberFormatException.
		return (obj == null || obj.equals("")) ? null : Double.valueOf(obj
				.toString());
	}

	public Double getDoubleValue(String paraName, Double defaultValue) {
		Object obj = getValue(paraName);
		return (obj == null || obj.equals("")) ? defaultValue : Double
				.valueOf(obj.toString());
	}

	public Float getFloatValue(String paraName) {
		Object obj = getValue(paraName);
		return (obj == null || obj.equals("")) ? null : Float.valueOf(obj
				.toString());
	}

	public Float getFloatValue(String paraName, Float defaultValue) {
		Object obj = getValue(paraName);
		return (obj == null || obj.equals("")) ? defaultValue : Float
				.valueOf(obj.toString());
	}

	public Integer getIntegerValue(String paraName) {
		Object obj = getValue(paraName);
		// Because the value is parsed from its toString, a stored Double 2.0 becomes "2.0" and
		// throws NumberFormatException. Only integral text such as "42" parses.
		return (obj == null || obj.equals("")) ? null : Integer.valueOf(obj
				.toString());
	}

	public Integer getIntegerValue(String paraName, Integer defaultValue) {
		Object obj = getValue(paraName);
		return (obj == null || obj.equals("")) ? defaultValue : Integer
				.valueOf(obj.toString());
	}

	public Long getLongValue(String paraName) {
		Object obj = getValue(paraName);
		return (obj == null || obj.equals("")) ? null : Long.valueOf(obj
				.toString());
	}

	public Long getLongValue(String paraName, Long defaultValue) {
		Object obj = getValue(paraName);
		return (obj == null || obj.equals("")) ? defaultValue : Long.valueOf(obj
				.toString());
	}

	public Object getObjValue(String paraName) {
		return getValue(paraName);
	}

	public Object getObjValue(String paraName, Object defaultValue) {
		Object obj = getValue(paraName);
		// Only null triggers the default here. An empty string is returned as it is, unlike in the
		// numeric getters.
		return (obj == null) ? defaultValue : obj;
	}

	/**
	 * Entries that are not an ActionContextDataBean (plain values set on a request context) are
	 * skipped. The result order follows the HashMap, not insertion order.
	 */
	public List getOutputResult() {
		List list = new LinkedList();
		ActionContextDataBean acdb = null;

		Collection col = hmParaValue.values();

		for(Object o : col){
			if (!(o instanceof ActionContextDataBean)) {
				continue;
			}
			acdb = (ActionContextDataBean) o;
			if (acdb.isOutput()) {
				list.add(acdb);
			}
		}

		return list;

	}

	public String getStringValue(String paraName) {
		Object obj = getValue(paraName);
		return (obj == null) ? null : String.valueOf(obj);
	}

	public String getStringValue(String paraName, String defaultValue) {
		Object obj = getValue(paraName);
		return (obj == null) ? defaultValue : String.valueOf(obj);
	}

	/**
	 * Returns the bean's values, not the bean. A non-bean entry under this name reads as null even
	 * though isInScope reports it present.
	 */
	public Object getValue(String paraName) {
		ActionContextDataBean acdb = getActionContextDataBean(paraName);
		hmParaValue.get(paraName);

		if (acdb != null) {
			return acdb.getValues();
		} else {
			return null;
		}

	}

	/**
	 * Only checks that some object is stored under the name, so it is true for a bean whose values
	 * are null and for a plain non-bean entry.
	 */
	public boolean isInScope(String paraName) {
		if (hmParaValue.get(paraName) != null) {
			return true;
		} else {
			return false;
		}
	}

	public void setActionContextDataBean(String paraName,
			ActionContextDataBean acdb) {
		// The only method that adds a new name. It overwrites whatever was there, including a
		// non-bean object.
		hmParaValue.put(paraName, acdb);
	}

	public void setActionKey(String actionKey) {

	}

	public void setArrayValue(String paraName, Object[] aDefaultValue) {
		setValue(paraName, aDefaultValue);
	}

	public void setDoubleValue(String paraName, Double defaultValue) {
		setValue(paraName, defaultValue);
	}

	public void setFloatValue(String paraName, Float defaultValue) {
		setValue(paraName, defaultValue);
	}

	public void setIntValue(String paraName, Integer defaultValue) {
		setValue(paraName, defaultValue);
	}

	public void setLongValue(String paraName, Long defaultValue) {
		setValue(paraName, defaultValue);
	}

	public void setObjValue(String paraName, Object defaultValue) {
		setValue(paraName, defaultValue);
	}

	public void setStringValue(String paraName, String defaultValue) {
		setValue(paraName, defaultValue);
	}

	public void setValue(String paraName, Object defaultValue) {
		// Only changes a name that already holds an ActionContextDataBean. If there is none, or
		// the entry is not a bean, nothing is stored and the call returns quietly.
		ActionContextDataBean acdb = getActionContextDataBean(paraName);
		if (acdb != null) {
			acdb.setValues(defaultValue);
			hmParaValue.put(paraName, acdb);
		}
	}

}
