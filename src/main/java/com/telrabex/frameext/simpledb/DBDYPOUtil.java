/*
 * Splits a request with repeated parameters for one table into DBDYPO objects, one per value of
 * "<alias>.CMD". getArrayDbdyPo counts and creates the objects, then setDBDYPOFieldValue gives the
 * i-th value of each aliased parameter to the i-th object.
 */
package com.telrabex.frameext.simpledb;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * DBDYPO工具类
 *
 */
public class DBDYPOUtil {

	/**
	 * 设置组合DBDYPO对象的字段值
	 *
	 * @param request
	 * @param name
	 * @param aliasTableName
	 * @param arrDP
	 */
	private static void setDBDYPOFieldValue(final HttpServletRequest request, final String name, final String aliasTableName, final DBDYPO[] arrDP) {
		String[] arrValues = request.getParameterValues(name);
		// Values are matched by position. Values beyond the object count are dropped, and objects
		// past the last value get no entry.
		for (int i = 0; i < arrValues.length && i < arrDP.length; i++) {
			if (name.equalsIgnoreCase(aliasTableName + ".CMD")) {
				arrDP[i].setCmd(arrValues[i]);
			} else {
				arrDP[i].set(name.toUpperCase().replace(aliasTableName + ".", ""), arrValues[i]);
			}
		}

	}

	/**
	 * 获得多组合DBDYPO对象
	 *
	 * @param dp
	 *            一次申请的DBDYPO对象
	 * @param request
	 *            http请求
	 * @return
	 */
	public static DBDYPO[] getArrayDbdyPo(final DBDYPO dp, final HttpServletRequest request) {
		if (dp.getKeyField() == null) {
			return null;
		}
		String[] key = dp.getKeyField().split(",");
		if (key == null) {
			return null;
		}
		String aliasTableName = DBDYPO.getTableAliasName(dp.getTableName());
		int iNum = 0;
		// For example, "A42.CMD" sent as ["A","U"] gives two objects; with no CMD values the
		// method returns null.
		if (request.getParameterValues(aliasTableName + ".CMD") != null) {
			iNum = request.getParameterValues(aliasTableName + DBDYPO.CMD).length;
		}

		if (iNum == 0) {
			return null;
		}

		DBDYPO[] arrDP = new DBDYPO[iNum];

		// 实例化对象
		for (int i = 0; i < iNum; i++) {
			// Only the table name and key field are carried over from dp.
			arrDP[i] = new DBDYPO(dp.getTableName(), dp.getKeyField());
		}

		// 设置字段值
		Enumeration pNames = request.getParameterNames();

		while (pNames.hasMoreElements()) {
			String name = (String) pNames.nextElement();
			if (name.startsWith(aliasTableName + ".")) {
				setDBDYPOFieldValue(request, name, aliasTableName, arrDP);
			}
		}
		return arrDP;
	}
}
