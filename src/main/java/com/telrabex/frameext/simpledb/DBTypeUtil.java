/*
 * Maps java.sql.Types codes to Java type names, classes and SQL quote prefixes. It also finds a
 * column's type from the database or from a bean getter. DBDYPO compares getType's names as
 * strings, so they must stay exactly as written.
 */
package com.telrabex.frameext.simpledb;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

public class DBTypeUtil {
	/**
	 * 根据相应类型获取对应的java类型
	 *
	 * @param liType
	 * @return
	 */
	public static String getType(int liType) {
		// Unlisted codes such as VARCHAR default to "String". "Clob" matches no DBDYPO conversion,
		// so such values stay unchanged.
		String lsType = "String";

		switch (liType) {
			case Types.BIGINT:
				lsType = "Long";
				break;
			case Types.BIT:
				lsType = "Boolean";
				break;
			case Types.CLOB:
				lsType = "Clob";
				break;
				// 浮点数
			case Types.DECIMAL:
			case Types.NUMERIC:
				lsType = "java.math.BigDecimal";
				break;
			case Types.DOUBLE:
				lsType = "Double";
				break;
			case Types.FLOAT:
			case Types.REAL:
				lsType = "Float";
				break;
			case Types.INTEGER:
				lsType = "Integer";
				break;
			case Types.SMALLINT:
			case Types.TINYINT:
				lsType = "Integer";
				break;
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.DATE:
				lsType = "java.util.Date";
				break;
		}
		return lsType;
	}

	/**
	 * 根据相应类型获取SQL值的引号前缀，数字类型不加引号
	 *
	 * @param liType
	 * @return
	 */
	public static String getPrex(final int liType) {
		// Numeric types get no quote, e.g. 12. All other types, dates and BIT included, get a
		// single quote, e.g. 'abc'.
		String lsType = "'";

		switch (liType) {
			// 数字
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				lsType = "";
				break;
		}
		return lsType;
	}

	public static String getPrex(final String clsType) {
		// Expects full class names: only java.util.Date and java.lang.String are quoted. Any other
		// name, including getType's short "String", gets no quote.
		String lsType = "";
		if (clsType.equals("java.util.Date") || clsType.equals("java.lang.String")) {
			lsType = "'";
		}

		return lsType;
	}

	/**
	 * 根据相应类型获取对应的java类型
	 *
	 * @param liType
	 * @return
	 */
	public static Class getTypeClass(final int liType) throws Exception {
		// Works like getType, except that CLOB falls back to String.class.
		Class cls = String.class;

		switch (liType) {
			case Types.DATE:
				cls = Class.forName("java.util.Date");
				break;
			case Types.BIGINT:
				cls = Long.class;
				break;
			case Types.BIT:
				cls = Boolean.class;
				break;
				// 浮点数
			case Types.DECIMAL:
			case Types.NUMERIC:
				cls = BigDecimal.class;
				break;
			case Types.DOUBLE:
				cls = Double.class;
				break;
			case Types.FLOAT:
			case Types.REAL:
				cls = Float.class;
				break;
			case Types.INTEGER:
				cls = Integer.class;
				break;
			case Types.SMALLINT:
			case Types.TINYINT:
				cls = Integer.class;
				break;
			case Types.TIME:
			case Types.TIMESTAMP:
				cls = Class.forName("java.util.Date");
				break;
		}
		return cls;
	}

	/**
	 * 从数据库获取字段对应的java类型
	 *
	 * @param dbconn
	 * @param lsTableName
	 * @param lsFieldName
	 * @return
	 */
	public static String getTypeClassFromDB(final DBConn dbconn, final String lsTableName, final String lsFieldName) {
		ResultSet rs = null;
		// "where 1=2" returns no rows but still gives metadata for the selected column. The names
		// go into the SQL exactly as given, and any failure returns "".
		String sql = "select " + lsFieldName + " from " + lsTableName + " where 1=2";

		try {
			rs = dbconn.query(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			return getType(rsmd.getColumnType(1));
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 反射字段类型
	 * @param lsBeanName
	 * @param keyField
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getTypeClassFromBean(final String lsBeanName, final String keyField) {
		Method method = null;
		try {
			// Calls "get"+keyField on a new no-arg instance, so "Name" calls getName. Returns the
			// value's runtime class name, or the declared return type when the value is null, and
			// "" on any failure.
			method =  Class.forName(lsBeanName).getMethod("get" + keyField,null);
			Object result = method.invoke(Class.forName(lsBeanName).newInstance(), (Object[])null);
			return result != null ? result.getClass().getName() : method.getReturnType().getName();
		}catch(Exception e) {
			return "";
		}
	}
}
