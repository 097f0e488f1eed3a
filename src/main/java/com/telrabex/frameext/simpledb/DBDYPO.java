/*
 * Holds one table row as a map from upper-cased field names to values, with the table name,
 * comma-separated key fields, a command and an optional list of fields to update. Constructors
 * fill the map from servlet request parameters. They either take every parameter or keep only
 * names with the table alias prefix or a given suffix, and strip that prefix or suffix. Aliases
 * come from a cached "TABLE_ALIAS" map shared by all instances. changeKeyTypeValue then converts
 * the string values to the column types, and setOldKeyValue saves key values under "_OLD" names.
 */
package com.telrabex.frameext.simpledb;

import com.telrabex.frameext.cache.CachedFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBDYPO implements Serializable, Cloneable {

	private static final long serialVersionUID = 1451443661260650043L;

	/**
	 * setOldKeyValue saves the value of key "ID" under "ID_OLD".
	 */
	private static final String OLD = "_OLD";

	/**
	 * DBDYPOUtil builds one object per value of the "<alias>.CMD" parameter.
	 */
	public static final String CMD = ".CMD";

	public static final String CMD_A = "A";

	public static final String CMD_U = "U";

	public static final String CMD_D = "D";

	public static final String CMD_Q = "Q";

	/**
	 * When this is 1, getTableAliasName returns null without reading or filling the cache.
	 */
	public static int I_DEBUG = 0;

	private static Logger logger = LogManager.getLogger(DBDYPO.class.getName());

	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * 表别名
	 */
	private String tableAliasName;

	/**
	 * SQL查询条件
	 */
	private String whereOrderBySql;

	/**
	 * 当前表主键字段，多字段用逗号隔开
	 */
	private String keyField;

	/**
	 * 当前表字段集合
	 */
	private final List fieldList;

	/**
	 * 字段对应值
	 */
	private final Map<String, Object> values;

	/**
	 * 转换类型
	 *
	 */
	private int changeKeyTypeState = 1;

	/**
	 * 操作方式：新增、修改、删除
	 */
	private String cmd;

	/**
	 * 用逗号隔开 需要更新的字段
	 */
	private String updateField;

	/**
	 * ORACLE 序列字段
	 */
	private String oracleSequenceField = null;

	public DBDYPO() {
		fieldList = new ArrayList<String>();
		values = new HashMap<String, Object>();
	}

	public DBDYPO(final String tablename, final String keyfield) {
		fieldList = new ArrayList<String>();
		values = new HashMap<String, Object>();
		this.tableName = tablename;
		this.keyField = keyfield;
		// The returned alias is discarded; the call only registers the table in the alias cache
		// and leaves tableAliasName null.
		getTableAliasName(this.tableName);
	}

	public DBDYPO(final String tablename, final String keyfield, final HttpServletRequest request) {
		this.tableName = tablename;
		this.keyField = keyfield;
		fieldList = new ArrayList<String>();
		values = new HashMap<String, Object>();
		getTableAliasName(this.tableName);
		Enumeration pNames = request.getParameterNames();
		while (pNames.hasMoreElements()) {
			String name = (String) pNames.nextElement();
			if (request.getParameter(name) != null) {
				// set turns "" into null, so a parameter "name=" reads back as null from
				// get("NAME").
				this.set((name.toUpperCase()), request.getParameter(name));
			}
		}
	}

	public DBDYPO(String tableAliasName, final String keyfield, final HttpServletRequest request, final boolean alias) {
		// With alias true, the first argument is resolved to its table name by reverse cache
		// lookup. Otherwise it is the table name, and its alias is fetched or created.
		if (alias) {
			tableName = getTableNameByAliasName(tableAliasName);
		} else {
			tableName = tableAliasName;
			tableAliasName = getTableAliasName(tableAliasName);
		}
		// For example, alias "A42" and key "a42.id,a42.code" give "ID,CODE".
		this.keyField = keyfield.toUpperCase().replace(tableAliasName + ".", "");
		values = new HashMap<String, Object>();
		fieldList = new ArrayList<String>();
		Enumeration<String> pNames = request.getParameterNames();
		setTableAliasName(tableAliasName);
		while (pNames.hasMoreElements()) {
			String name = pNames.nextElement();
			// The prefix test is case-sensitive: "A42.name" is stored as "NAME", while "a42.name"
			// is skipped.
			if (request.getParameter(name) != null && name.startsWith(tableAliasName + ".")) {
				this.set((name.toUpperCase().replace(tableAliasName + ".", "")), request.getParameter(name));
			}
		}
	}

	public DBDYPO(final String tablename, final String keyfield, final HttpServletRequest request, final String fieldSuffix) {
		this.tableName = tablename;
		this.keyField = keyfield;
		fieldList = new ArrayList<String>();
		values = new HashMap<String, Object>();
		getTableAliasName(this.tableName);
		Enumeration pNames = request.getParameterNames();
		while (pNames.hasMoreElements()) {
			String name = (String) pNames.nextElement();
			// The endsWith test is case-sensitive; suffix "_1" turns "name_1" into "NAME".
			if (request.getParameter(name) != null && name.endsWith(fieldSuffix)) {
				this.set((name.substring(0, name.length() - fieldSuffix.length()).toUpperCase()), request.getParameter(name));
			}
		}
	}

	/**
	 * Creates the cached map on first use. An unknown table gets the alias "A" plus a number from
	 * 0 to 999999, and the same alias is returned on every later call. The class lock makes
	 * concurrent calls for the same new table agree on one alias.
	 */
	public static synchronized String getTableAliasName(final String tablename) {

		if (I_DEBUG == 1) {
			return null;
		}

		Map map = (Map) CachedFactory.getCached().get("TABLE_ALIAS");
		if (map == null) {
			map = new HashMap();
			CachedFactory.getCached().add("TABLE_ALIAS", map);
		}
		Object o = ((Map) CachedFactory.getCached().get("TABLE_ALIAS")).get(tablename);
		if (o != null) {
			return String.valueOf(o);
		} else {
			Random r = new Random();
			int iFind = 0;
			String sRandom;
			// Redraws until the alias differs from every alias already in the map.
			do {
				iFind = 0;
				sRandom = "A" + r.nextInt(1000000);
				Iterator it = ((Map) CachedFactory.getCached().get("TABLE_ALIAS")).keySet().iterator();
				while (it.hasNext()) {
					String keyName = (String) it.next();
					String alias = String.valueOf(((Map) CachedFactory.getCached().get("TABLE_ALIAS")).get(keyName));
					if (alias.equals(sRandom)) {
						iFind = 1;
					}
				}
			} while (iFind != 0);

			map.put(tablename, sRandom);
			CachedFactory.getCached().add("TABLE_ALIAS", map);

			return sRandom;
		}

	}

	/**
	 * Returns the first table whose alias equals aliasName, or aliasName itself when none does.
	 * The TABLE_ALIAS map must already exist, since only getTableAliasName creates it.
	 */
	public static String getTableNameByAliasName(final String aliasName) {
		Set<String> set = ((Map) CachedFactory.getCached().get("TABLE_ALIAS")).keySet();
		Iterator iterator = set.iterator();
		String tableName;
		do {
			if (!iterator.hasNext()) {
				return aliasName;
			}
			tableName = (String) iterator.next();
		} while (!((Map) CachedFactory.getCached().get("TABLE_ALIAS")).get(tableName).equals(aliasName));
		return tableName;
	}

	/**
	 * 根据结果集元数据，把字段值转换为对应的类型
	 *
	 * @param rsmd
	 */
	public void changeKeyTypeValue(final ResultSetMetaData rsmd) {

		// setChangeKeyTypeStateNo turns conversion off; the default state 1 converts.
		if (changeKeyTypeState != 1) {
			return;
		}

		try {
			int numberOfColumns = rsmd.getColumnCount();
			for (int j = 1; j <= numberOfColumns; j++) {
				String type = DBTypeUtil.getType(rsmd.getColumnType(j));
				String name = rsmd.getColumnLabel(j).toUpperCase();
				// The configured sequence column is never converted.
				if (getOracleSequenceField() != null && name.equalsIgnoreCase(getOracleSequenceField())) {
					continue;
				}
				if (!"String".equals(type)) {
					// Converts the stored value in place; labels were upper-cased to match the
					// stored keys. A non-numeric string in a numeric column throws
					// NumberFormatException, which is not caught here.
					handleType(name, type, values);
				}
			}
		} catch (SQLException e) {
			// Columns converted before the metadata failure stay converted.
			logger.error("系统异常", e);
		}
	}

	/**
	 * Makes a deep copy by serializing to a byte array and reading it back. Any value that is not
	 * Serializable makes this throw CloneNotSupportedException.
	 */
	@Override
	public DBDYPO clone() throws CloneNotSupportedException {
		DBDYPO newpo = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			newpo = (DBDYPO) ois.readObject();
			ois.close();
		} catch (Exception e) {
			logger.error("clone操作异常", e);
			throw new CloneNotSupportedException(e.toString());
		}

		return newpo;
	}

	/**
	 * The lookup is exact and case-sensitive, so get("name") misses a value stored as "NAME".
	 */
	public Object get(final String key) {
		return values.get(key);
	}

	public int getChangeKeyTypeState() {
		return changeKeyTypeState;
	}

	public String getCmd() {
		return cmd;
	}

	/**
	 * Returns the live list: the names passed to set in call order, duplicates included, or the
	 * names from setUpdateField.
	 */
	public List getFieldList() {
		return fieldList;
	}

	public String getKeyField() {
		return keyField;
	}

	/**
	 * @return Returns the oracleSequenceField.
	 */
	public String getOracleSequenceField() {
		return oracleSequenceField;
	}

	/**
	 * 按序号返回 "字段@@@值"
	 *
	 * @param keyindex
	 * @return
	 */
	public String getString(final int keyindex) {
		// Iterates in HashMap order, not insertion order. For example, index 0 of a one-entry map
		// gives "NAME@@@Tom", and any index outside 0..size-1 gives null.
		Iterator keyValuePairs = values.entrySet().iterator();
		for (int i = 0; i < values.size(); i++) {
			Map.Entry entry = (Map.Entry) keyValuePairs.next();
			if (i == keyindex) {
				return entry.getKey() + "@@@" + values.get(entry.getKey());
			}
		}
		return null;
	}

	public String getString(final String key) {
		// Returns null both for a missing key and for a stored null, which includes empty strings
		// that set turned into null.
		if (values.get(key) == null) {
			return null;
		} else {
			return values.get(key).toString();
		}
	}

	/**
	 * @return 返回 tableAliasName。
	 */
	public String getTableAliasName() {
		return tableAliasName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getUpdateField() {
		return updateField;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	/**
	 * 是否包含字段Cname
	 */
	public Boolean hasColumnName(final String Cname) {

		// True even when the stored value is null, e.g. after set("NAME", "").
		return values.containsKey(Cname);
	}

	/**
	 * @param rsmd
	 * @param fieldName
	 * @param result
	 * @return
	 */
	public Object convertType(final ResultSetMetaData rsmd, final String fieldName, final Object result) {
		if (result == null) {
			return null;
		}
		try {
			int j;
			int numberOfColumns = rsmd.getColumnCount();
			for (j = 1; j <= numberOfColumns; j++) {
				String fieldNameTmp = rsmd.getColumnLabel(j);
				// The label match ignores case. An INTEGER column with "12" gives Integer 12, but
				// "" throws NumberFormatException instead of becoming zero as in handleType.
				if (fieldNameTmp.equalsIgnoreCase(fieldName)) {
					String type = DBTypeUtil.getType(rsmd.getColumnType(j));
					if ("String".equals(type)) {
						return result;
					}
					if ("Boolean".equals(type)) {
						return result;
					}
					if ("Float".equals(type)) {
						return Float.valueOf(result.toString());
					}
					if ("Double".equals(type)) {
						return Double.valueOf(result.toString());
					}
					if ("java.math.BigDecimal".equals(type)) {
						return new java.math.BigDecimal(result.toString());
					}
					if ("Integer".equals(type)) {
						return Integer.valueOf(result.toString());
					}
					if ("Long".equals(type)) {
						return Long.valueOf(result.toString());
					}
					if ("java.util.Date".equals(type)) {
						return result;
					}
				}
			}
			// Reached when no label matches or the type is unlisted, such as "Clob"; the value
			// comes back unchanged.
			return result;
		} catch (SQLException e) {
			logger.error("类型转换异常", e);
		}
		return result;
	}

	/**
	 * 根据字段的类型，对Map中的值进行类型转换
	 *
	 * @param name
	 * @param type
	 * @param values
	 */
	private void handleType(final String name, final String type, final Map<String, Object> values) {
		if (values.get(name) == null) {
			return;
		}
		if ("Boolean".equals(type)) {
			return;
		}
		if ("Float".equals(type)) {
			// String.valueOf lets an already converted number pass through again unchanged. An
			// empty string becomes zero; set never stores "", so such a value arrives through
			// direct writes to getValues().
			String value = String.valueOf(values.get(name));
			if ("".equals(value)) {
				values.put(name, Float.valueOf("0"));
			} else {
				values.put(name, Float.valueOf(value));
			}

			return;
		}

		if ("Double".equals(type)) {
			String value = String.valueOf(values.get(name));
			if ("".equals(value)) {
				values.put(name, Double.valueOf("0"));
			} else {
				values.put(name, Double.valueOf(value));
			}
			return;
		}

		if ("java.math.BigDecimal".equals(type)) {
			String value = String.valueOf(values.get(name));
			if ("".equals(value)) {
				values.put(name, new java.math.BigDecimal("0"));
			} else {
				values.put(name, new java.math.BigDecimal(value));
			}
			return;
		}

		if ("Integer".equals(type)) {
			String value = String.valueOf(values.get(name));
			if ("".equals(value)) {
				values.put(name, Integer.valueOf("0"));
			} else {
				values.put(name, Integer.valueOf(value));
			}
			return;
		}

		if ("Long".equals(type)) {
			String value = String.valueOf(values.get(name));
			if ("".equals(value)) {
				values.put(name, Long.valueOf("0"));
			} else {
				values.put(name, Long.valueOf(value));
			}
			return;
		}

		// Only an empty string is changed, to null; other date values are kept and not parsed.
		if ("java.util.Date".equals(type)) {
			String value = String.valueOf(values.get(name));
			if ("".equals(value)) {
				values.put(name, null);
				return;
			} else {
				return;
			}
		}
	}

	public void printAllKeyValue() {
		Iterator it = values.keySet().iterator();
		while (it.hasNext()) {
			String keyName = (String) it.next();
			logger.debug(keyName + "=" + values.get(keyName));
		}
	}

	public void set(final String key, Object value) {
		if (value != null && value.equals("")) {
			value = null;
		}
		values.put(key, value);
		// The name is appended on every call, so setting "NAME" twice lists it twice while the map
		// keeps only the last value.
		fieldList.add(key);
	}

	public void setChangeKeyTypeStateNo() {
		changeKeyTypeState = 0;
	}

	public void setChangeKeyTypeStateYes() {
		changeKeyTypeState = 1;
	}

	/**
	 * @param cmd
	 *            The cmd to set.
	 */
	public void setCmd(final String cmd) {
		this.cmd = cmd;
	}

	public void setKeyField(final String keyField) {
		this.keyField = keyField;
	}

	/**
	 * 设置主键的旧值
	 */
	public void setOldKeyValue() {
		// Names are split without trimming, so "ID, CODE" looks up " CODE". A null keyField throws
		// NullPointerException.
		String[] arrKeyField = keyField.toUpperCase().split(",");

		for (int i = 0; i < arrKeyField.length; i++) {
			Object result = values.get(arrKeyField[i] + OLD);
			// Fills K_OLD only when it is absent or null, which keeps an old value sent in the
			// request; ID=5 with no ID_OLD gives ID_OLD=5. Call this before changing the key
			// values.
			if (result == null) {
				values.put(arrKeyField[i] + OLD, values.get(arrKeyField[i]));
			}
		}
	}

	/**
	 * @param oracleSequenceField
	 *            The oracleSequenceField to set.
	 */
	public void setOracleSequenceField(final String oracleSequenceField) {
		this.oracleSequenceField = oracleSequenceField;
	}

	/**
	 * @param tableAliasName
	 *            要设置的 tableAliasName。
	 */
	public void setTableAliasName(final String tableAliasName) {
		this.tableAliasName = tableAliasName;
	}

	/**
	 *
	 * @param tableName
	 */
	public void setTableName(final String tableName) {
		this.tableName = tableName;
		// Registers an alias for the new table in the cache but leaves tableAliasName unchanged.
		getTableAliasName(this.tableName);
	}

	/**
	 * @param updateField
	 */
	public void setUpdateField(final String updateField) {
		this.updateField = updateField;
		int n;
		// Replaces the list with the names as written: "NAME,AGE" gives [NAME, AGE], without
		// upper-casing or trimming. Later set calls append to it again.
		fieldList.clear();
		String[] fields = updateField.split(",");
		if (fields != null) {
			for (n = 0; n < fields.length; n++) {
				fieldList.add(fields[n]);
			}
		}
	}

	public String getWhereOrderBySql() {
		return whereOrderBySql;
	}

	public void setWhereOrderBySql(String whereOrderBySql) {
		this.whereOrderBySql = whereOrderBySql;
	}

	public int size() {
		// Counts every key, including null values and "_OLD" entries.
		return values.size();
	}
}
