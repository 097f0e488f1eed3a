/*
 * Runs JDBC queries and writes table rows that are described by DBDYPO objects, using a connection
 * that the caller passes in and that is never closed here. Paged queries are chosen per database
 * type: most first run a count query from PagerUtil and then either dialect paging SQL or a Sybase
 * "set rowcount" limit, and the rows are wrapped in a JdbcPage. Plain queries go through rs2List
 * and rs2Po, which store each column under its upper-cased label in a new DBDYPO. Insert, update
 * and delete first run a "where 1=0" query to learn the table's columns and types, then build
 * parameterized SQL over the values the bean holds; an optional Map carries a growing "LOG" text.
 * Errors are logged and reported as a null or 0 result rather than thrown.
 */
package com.telrabex.frameext.simpledb;

import com.telrabex.frameext.simpledb.handlepo.HandlePoUtil;
import com.telrabex.frameext.simpledb.page.JdbcPage;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 数据库操作类
 * 
 * 
 */
public final class DBOperate {

	private static Logger logger = LogManager.getLogger(DBOperate.class.getName());
	
	private static final String DB_ERROR = "数据库操作错误";
	/**
	 * Prepended to the caller's SQL for Sybase so the server stops after pageNumber*pageSize rows;
	 * the finally blocks reset it with "set rowcount 0".
	 */
	private static final String SET_ROW_COUNT = "set rowcount ";

	private static final String BR = "\r\n";
	private static final String SELECT_ALL = "select * from ";
	private static final String LOG = "LOG";
	private static final String GET = "get";
	private static final String TIMESTAMP = "TIMESTAMP";
	private static final String DATE = "Date";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * A condition that is always true, so each real condition can be appended uniformly as " and X
	 * = ?"; getBeanSQLByID detects "no conditions" by checking whether the SQL still ends with it.
	 */
	private static final String WHERE_TRUE = " where 1=1";
	private static final String EQUALS = " = ";
	/**
	 * Returns no rows but full column metadata; insert, update and delete use it to learn column
	 * labels, order and SQL types without reading data.
	 */
	private static final String WHERE_FALSE = " where 1=0";
	/**
	 * Suffix under which the bean holds a key's original value after setOldKeyValue(), so update
	 * can locate the row even when the key column itself is being changed.
	 */
	private static final String OLD = "_OLD";
	private static final String AND = " and ";
	private static final String ISNULL = "==null";
	/**
	 * Length limit for date strings: "yyyy-MM-dd" is exactly 10 characters, so anything longer is
	 * parsed with TIME_FORMAT and anything of 10 or fewer with DATE_FORMAT.
	 */
	private static final int TEN = 10;
	/**
	 * private
	 * 
	 */
	private DBOperate() {
	}

	/**
	 * 根据SQL分页查询，放回JdbcPage对象，SQL为整条SQL如：select * FROM TABLENAME，只会进行一次查询
	 * 
	 * 
	 * @param conn
	 * @param sql
	 * @param pageNumber
	 * @param pageSize
	 * @return JdbcPage
	 */
	public static JdbcPage select2JdbcPage(Connection conn, String sql, int pageNumber,
			int pageSize) {

		ResultSet rs = null;
		Statement stmt = null;

		JdbcPage jp = null;
		// Page numbers of zero or below are treated as the first page.
		if (pageNumber <= 0) {
			pageNumber = 1;
		}

		try {
			// A scrollable statement is needed because JdbcPage receives the full, unpaged result
			// set and may need to move around in it.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			rs = stmt.executeQuery(sql);

			if (rs != null) {
				// Both the statement and rs are closed in finally before jp is returned, so jp
				// keeps only what its constructor took from rs; any exception leaves jp null.
				jp = new JdbcPage(rs, pageNumber, pageSize);
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}

		return jp;
	}
	
	/**
	 * 根据数据库类型分页查询，放回JdbcPage对象，SQL为整条SQL如：select * FROM TABLENAME
	 * 
	 * 
	 * @param conn
	 * @param sql
	 * @param pageNumber
	 * @param pageSize
	 * @param dbType
	 * @return JdbcPage
	 */ 
	public static JdbcPage select2JdbcPage(Connection conn, String sql, int pageNumber,int pageSize,int dbType) {
		// MSSQL and unknown types fall back to the single-query version, which runs the SQL
		// unchanged and leaves paging to JdbcPage.
		switch(dbType){
			case DBConn.DBTYPE_SYBASE:
				return sybaseSelect2JdbcPage(conn, sql, pageNumber, pageSize);
			case DBConn.DBTYPE_ORACLE:
				return oracleSelect2JdbcPage(conn, sql, pageNumber, pageSize);
			case DBConn.DBTYPE_MSSQL:
				return select2JdbcPage(conn, sql, pageNumber, pageSize);
			case DBConn.DBTYPE_MYSQL:
				return mysqlSelect2JdbcPage(conn, sql, pageNumber, pageSize);
			default:
				return select2JdbcPage(conn, sql, pageNumber, pageSize);
		}
	}
	
	
	/**
	 * 根据SQL分页查询，放回JdbcPage对象，SQL为整条SQL如：select * FROM TABLENAME，会进行两次查询
	 * 
	 * 
	 * @param conn
	 * @param sql
	 * @param pageNumber
	 * @param pageSize
	 * @return JdbcPage
	 */
	public static JdbcPage mysqlSelect2JdbcPage(Connection conn, String sql, int pageNumber,
			int pageSize) {

		ResultSet rs = null;
		Statement stmt = null;

		JdbcPage jp = null;
		if (pageNumber <= 0) {
			pageNumber = 1;
		}

		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			// Two round trips: the count query gives the total row count, and only then is the
			// paging SQL built for the requested page.
			String countsql = PagerUtil.getCountSql(sql);
			logger.debug(countsql);
			rs = stmt.executeQuery(countsql);// 首先判断不分页查询共返回的记录数
			int maxCount = 0;
			if (rs.next()) {
				maxCount = rs.getInt(1);// 实到行数
			}
			// Closed explicitly because the same statement is reused for the paging query below.
			rs.close();
			// With no rows, an empty JdbcPage built with a null result set is returned at once;
			// the finally block still closes the statement.
			if (maxCount == 0) {
				jp = new JdbcPage(null, maxCount, pageNumber, pageSize,
						DBConn.DBTYPE_MYSQL);// 没查询到数据
				return jp;
			}
			// A page that starts beyond the last row falls back to page 1; e.g. 25 rows with
			// pageSize 10: page 4 starts at row 31 > 25, so page 1 is used, while page 3 starts at
			// row 21 and is kept.
			if (maxCount < (pageNumber - 1) * pageSize + 1) {
				pageNumber = 1;
			}
			// PagerUtil rewrites the SQL so that the server returns only the requested page's
			// rows.
			String runsql = PagerUtil.mysqlPagingSql(sql, pageNumber, pageSize);
			logger.debug(runsql);
			rs = stmt.executeQuery(runsql);

			if (rs != null) {
				jp = new JdbcPage(rs, maxCount, pageNumber, pageSize,
						DBConn.DBTYPE_MYSQL);
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}

		return jp;
	}

	/**
	 * 根据SQL分页查询，放回JdbcPage对象，SQL为整条SQL如：select * FROM TABLENAME，会进行两次查询
	 * 
	 * 
	 * @param conn
	 * @param sql
	 * @param pageNumber
	 * @param pageSize
	 * @return JdbcPage
	 */
	public static JdbcPage sybaseSelect2JdbcPage(Connection conn, String sql, int pageNumber,
			int pageSize) {

		ResultSet rs = null;
		Statement stmt = null;

		JdbcPage jp = null;
		if (pageNumber <= 0) {
			pageNumber = 1;
		}

		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			String countsql = PagerUtil.getCountSql(sql);
			logger.debug(countsql);
			rs = stmt.executeQuery(countsql);// 首先判断不分页查询共返回的记录数
			int maxcount = 0;
			if (rs.next()) {
				maxcount = rs.getInt(1);// 实到行数
			}
			rs.close();
			// Unlike the MySQL and Oracle versions, a zero count here yields null instead of an
			// empty JdbcPage.
			if (maxcount == 0) {
				return null;// 没查询到数据
			}
			if (maxcount < (pageNumber - 1) * pageSize + 1) {
				pageNumber = 1;
			}
			// The limit covers every row up to the end of the page, e.g. page 3 with size 10 caps
			// the result at 30 rows; the rows of earlier pages are still returned and JdbcPage
			// gets pageNumber and pageSize along with them.
			int rowMaxCount = pageNumber * pageSize;

			logger.debug(SET_ROW_COUNT + rowMaxCount + " " + sql);
			rs = stmt.executeQuery(SET_ROW_COUNT + rowMaxCount + " " + sql);
			if (rs != null) {
				jp = new JdbcPage(rs, maxcount, pageNumber, pageSize,
						DBConn.DBTYPE_SYBASE);
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				if (stmt != null) {
					// "set rowcount" is a session setting on the connection, so it is cleared
					// before closing; otherwise later queries on the same connection would stay
					// truncated.
					stmt.execute("set rowcount 0");
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				logger.error(DB_ERROR, e);
			}
		}

		return jp;
	}

	/**
	 * 根据SQL分页查询，放回JdbcPage对象，SQL为整条SQL如：select * FROM TABLENAME，只会进行一次查询
	 * 
	 * 
	 * @param conn
	 * @param sql
	 * @param pageNumber
	 * @param pageSize
	 * @return JdbcPage
	 */
	public static JdbcPage sybaseSelect2JdbcPage(Connection conn, String sql, int pageNumber,
			int pageSize, int maxCount) {

		ResultSet rs = null;
		Statement stmt = null;

		// The caller supplies the total, so no count query is run; a total of zero or less gives
		// null.
		if (maxCount <= 0) {
			return null;
		}

		JdbcPage jp = null;
		if (pageNumber <= 0) {
			pageNumber = 1;
		}
		// Same out-of-range fallback as the counting version, applied before any SQL runs.
		if (maxCount < (pageNumber - 1) * pageSize + 1) {
			pageNumber = 1;
		}
		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			int rowMaxCount = pageNumber * pageSize;

			logger.debug(SET_ROW_COUNT + rowMaxCount + " " + sql);
			// Only one query reaches the server: the row-limited original SQL.
			rs = stmt.executeQuery(SET_ROW_COUNT + rowMaxCount + " " + sql);
			if (rs != null) {
				jp = new JdbcPage(rs, maxCount, pageNumber, pageSize,
						DBConn.DBTYPE_SYBASE);
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				if (stmt != null) {
					stmt.execute("set rowcount 0");
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}

		return jp;
	}

	/**
	 * 根据SQL分页查询，放回JdbcPage对象，SQL为整条SQL如：select * FROM TABLENAME
	 * 
	 * 
	 * @param conn
	 * @param sql
	 * @param pageNumber
	 * @param pageSize
	 * @return JdbcPage
	 */
	public static JdbcPage oracleSelect2JdbcPage(Connection conn, String sql, int pageNumber,
			int pageSize) {

		ResultSet rs = null;
		Statement stmt = null;

		JdbcPage jp = null;
		if (pageNumber <= 0) {
			pageNumber = 1;
		}

		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			String countsql = PagerUtil.getCountSql(sql);
			logger.debug(countsql);
			rs = stmt.executeQuery(countsql);// 首先判断不分页查询共返回的记录数
			int maxCount = 0;
			if (rs.next()) {
				maxCount = rs.getInt(1);// 实到行数
			}
			rs.close();
			// Empty result: a JdbcPage with a null result set and a count of 0 is returned, not
			// null.
			if (maxCount == 0) {
				jp = new JdbcPage(null, maxCount, pageNumber, pageSize,
						DBConn.DBTYPE_ORACLE);// 没查询到数据
				return jp;
			}
			if (maxCount < (pageNumber - 1) * pageSize + 1) {
				pageNumber = 1;
			}
			// Page bounds come from PagerUtil's Oracle rewrite rather than from a session limit,
			// so no reset is needed in finally.
			String runsql = PagerUtil.oraclePagingSql(sql, pageNumber, pageSize);
			logger.debug(runsql);
			rs = stmt.executeQuery(runsql);

			if (rs != null) {
				jp = new JdbcPage(rs, maxCount, pageNumber, pageSize,
						DBConn.DBTYPE_ORACLE);
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}

		return jp;
	}

	/**
	 * 根据SQL分页查询，放回JdbcPage对象，SQL为整条SQL如：select * FROM TABLENAME,只会进行一次查询
	 * 
	 * 
	 * @param conn
	 * @param sql
	 * @param pageNumber
	 * @param pageSize
	 * @return JdbcPage
	 */
	public static JdbcPage oracleSelect2JdbcPage(Connection conn, String sql, int pageNumber,
			int pageSize, int maxCount) {
		// Trusts the caller's count and skips the count query; a non-positive count returns null
		// before any statement is created.
		if (maxCount <= 0) {
			return null;
		}

		ResultSet rs = null;
		Statement stmt = null;

		JdbcPage jp = null;
		if (pageNumber <= 0) {
			pageNumber = 1;
		}
		if (maxCount < (pageNumber - 1) * pageSize + 1) {
			pageNumber = 1;
		}
		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			// Same Oracle paging SQL as the counting overload, run once.
			String runsql = PagerUtil.oraclePagingSql(sql, pageNumber, pageSize);
			logger.debug(runsql);
			rs = stmt.executeQuery(runsql);

			if (rs != null) {
				jp = new JdbcPage(rs, maxCount, pageNumber, pageSize,
						DBConn.DBTYPE_ORACLE);
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}

		return jp;
	}

	/**
	 * 根据DBDYPO查询，放回DBDYPO对象数组，注意，只有DBDYPO包含主键值或查询条件时才能使用该方法，
	 * 否则没有查询条件，返回null
	 * 
	 * @param conn
	 * @param bean
	 * @return DBDYPO[]
	 */
	public static DBDYPO[] selectByID(Connection conn, DBDYPO bean) {
		List params = new ArrayList();
		// Builds "select * ... where 1=1 and KEY = ?" with the key values collected into params;
		// null means no table name or no condition at all.
		String sql = getBeanSQLByID(bean, params);
		if (sql == null || "".equals(sql)) {
			return null;
		}
		List list = select(conn, sql, params, bean);
		if (list == null) {
			return null;
		}
		// The rows go through HandlePoUtil's decryption; a result of 0 from it turns the whole
		// call into null.
		if (HandlePoUtil.decryptListDBDYPO(conn, list) == 0) {
			return null;
		}
		// An empty result gives a zero-length array, provided the decryption step did not return
		// 0.
		DBDYPO[] po = new DBDYPO[list.size()];
		list.toArray(po);
		return po;
	}
	/**
	 * 返回List<dbdypo>
	 * @param conn
	 * @param bean
	 * @return
	 */
	public static List selectByID2List(Connection conn, DBDYPO bean) {
		List params = new ArrayList();
		String sql = getBeanSQLByID(bean, params);
		if (sql == null || "".equals(sql)) {
			return null;
		}
		List list = select(conn, sql, params, bean);
		if (HandlePoUtil.decryptListDBDYPO(conn, list) == 0) {
			return null;
		}
		return list;
	}
	/**
	 * 根据SQL查询,放回List<DBDYPO>
	 * 
	 * @param conn
	 * @param sql
	 * @return List
	 */
	 public static List selectBySQL2List(Connection conn, String sql) {
			// The fresh DBDYPO only feeds a table name to select; if that name is null or empty,
			// rs2List takes it from the first column's metadata.
			return select(conn, sql, new DBDYPO());
	 }
	/**
	 * 根据SQL查询,放回DBDYPO对象数组
	 * 
	 * @param conn
	 * @param sql
	 * @return DBDYPO[]
	 */
	public static DBDYPO[] selectBySQL(Connection conn, String sql) {
		// Null is returned only when select failed; no rows gives an empty array.
		List list = select(conn, sql, new DBDYPO());
		if (list == null) {
			return null;
		}
		DBDYPO[] po = new DBDYPO[list.size()];
		list.toArray(po);
		return po;
	}

	/**
	 * 根据SQL查询，放回List<DBDYPO>
	 * 
	 * @param conn 数据库连接对象
	 * @param sql 查询语句
	 * @param bean POJO生成的JAVABEAN中间对象
	 * @return list集合，list中的元素为DBDYPO对象
	 */
	private static List select(Connection conn, String sql, DBDYPO bean) {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			rs = stmt.executeQuery(sql);
			if (rs == null) {
				return null;
			}
			// The row conversion happens before finally closes the statement; any SQL error ends
			// in the final return null.
			return rs2List(rs, bean.getTableName() == null ? "" : bean.getTableName());
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				stmt.close();
				rs.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	/**
	 * 根据带参数的SQL查询，放回List<DBDYPO>
	 * 
	 * @param conn 数据库连接对象
	 * @param sql 查询语句
	 * @param params 参数值
	 * @param bean POJO生成的JAVABEAN中间对象
	 * @return list集合，list中的元素为DBDYPO对象
	 */
	private static List select(Connection conn, String sql, List params, DBDYPO bean) {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			// Parameters are bound by position in list order, which matches the order in which
			// getBeanSQLByID appended the "?" marks.
			for (int i = 0; i < params.size(); i++) {
				pstmt.setObject(i + 1, params.get(i));
			}
			rs = pstmt.executeQuery();
			if (rs == null) {
				return null;
			}
			return rs2List(rs, bean.getTableName() == null ? "" : bean.getTableName());
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
		} finally {
			try {
				pstmt.close();
				rs.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 根据DBDYPO生成根据ID查询的带参数语句，主键值放入params
	 * 
	 * @param bean
	 * @param params
	 * @return 查询语句，没有表名或没有查询条件时返回null
	 */
	private static String getBeanSQLByID(DBDYPO bean, List params) {
		if (bean.getTableName() == null || "".equals(bean.getTableName())) {
			logger.error("没有找到表名");
			return null;
		}
		// The trailing space matters: the "no conditions" check below looks for exactly " where
		// 1=1 ".
		StringBuffer sql = new StringBuffer(SELECT_ALL + bean.getTableName() + WHERE_TRUE + " ");
		if (bean.getKeyField() != null && !"".equals(bean.getKeyField())) {
			String[] arrKeyField = bean.getKeyField().split(",");
			for (int i = 0; i < arrKeyField.length; i++) {
				// Key names are split on commas and looked up upper-cased; e.g. keyField "ID,CODE"
				// with ID=5 and CODE empty gives "... where 1=1  and ID = ?" with params [5].
				Object result = bean.get(arrKeyField[i].toUpperCase());
				if (result != null && !"".equals(result)) {
					sql.append(AND).append(arrKeyField[i]).append(EQUALS).append("?");
					params.add(result);
				}
			}
		}
		// The bean's extra SQL is wrapped in parentheses so that any OR inside it cannot escape
		// the key conditions.
		if (bean.getWhereOrderBySql() != null && !"".equals(bean.getWhereOrderBySql())) {
			sql.append(AND).append("(").append(bean.getWhereOrderBySql()).append(")");
		}
		logger.debug("从DBDYPO中获取语句：" + sql);
		// With no key values and no extra SQL, nothing was appended, so null is returned and a
		// bean with no conditions never selects the whole table.
		if (sql.toString().endsWith(WHERE_TRUE + " ")) {
			logger.error("没有查询条件，不能进行查询：" + sql);
			return null;
		}
		return sql.toString();
	}

	/**
	 * 查询一个字段值，最好只有一条记录的情况下使用，如有多条，只取第一条
	 * 
	 * @param sql
	 * @return Object 对象
	 */
	public static Object selectOneFieldValue(Connection conn, String sql) {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.debug(sql);
			rs = stmt.executeQuery(sql);
			if (rs == null) {
				return null;
			}
			// Only the first column of the first row is read; no rows and any error both give
			// null.
			if(rs.next()){
				return rs.getObject(1);
			}else{
				return null;
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
				rs.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
		

	/**
	 * 把rs结果集变成List对象
	 * 
	 * @param rs 结果集
	 * @return list集合，list中的元素为DBDYPO对象
	 */
	public static List rs2List(ResultSet rs) {
			return rs2List(rs ,"");
	}
	/**
	 * @Deprecated 已经废弃
	 * @param rs
	 * @param bean
	 * @return
	 */
	@Deprecated
	public static List rs2List(ResultSet rs,DBDYPO bean){
		return rs2List(rs,bean==null?"":bean.getTableName()) ;
	}
	/**
	 * 把rs结果集变成List对象
	 * 
	 * @param rs 结果集
	 * @param tbl_name 表名，为空时取结果集中的表名
	 * @return list集合，list中的元素为DBDYPO对象
	 */
	private static List rs2List(ResultSet rs, String tbl_name) {
		List list = new ArrayList();
		try {
			if (rs != null) {
				// The result set must be scrollable: last() plus getRow() give the row count, and
				// first() rewinds before reading.
				rs.last();
				int iRowCount = rs.getRow();
				int i = 0;
				if (iRowCount > 0) {
					rs.first();
					ResultSetMetaData rsmd = rs.getMetaData();
					for (i = 0; i < iRowCount; i++) {
						// One DBDYPO per row; the table name comes from the argument when it is
						// non-empty, otherwise from the metadata of column 1.
						DBDYPO dp = new DBDYPO();
						//将表名放入bean
						dp.setTableName((tbl_name!=null&&!"".equals(tbl_name))? tbl_name: rsmd.getTableName(1));
						int numberOfColumns = rsmd.getColumnCount();
						for (int j = 1; j <= numberOfColumns; j++) {
							// Keys are upper-cased column labels, so aliases in the SQL become the
							// bean's field names.
							rs2Po(rsmd.getColumnLabel(j).toUpperCase(), rs.getObject(j),rsmd.getColumnType(j), dp);
						}
						list.add(dp);
						rs.next();
					}
				}
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
			// Any failure discards partial rows, so callers see null rather than a truncated list.
			list = null;
		} finally {
			try {
				// The passed-in result set is always closed here, including through the public
				// rs2List(rs) entry point.
				rs.close();
			} catch (Exception e) {
				logger.error(DB_ERROR, e);
			}
		}
		return list;
	}

	/**
	 * 分页查询，把rs结果集变成List对象
	 * 
	 * @param rs
	 * @param pageNumber
	 * @param pageSize
	 * @return List
	 */
	public static List rs2List(ResultSet rs, int pageNumber, int pageSize) {
		List list = new ArrayList();
		try {
			if (rs != null) {
				rs.last();
				int iRowCount = rs.getRow();
				int i = 0;
				if (iRowCount > 0) {
					rs.first();
					// Skips the rows of earlier pages by advancing the cursor; e.g. page 3 with
					// size 10 calls next() 20 times from row 1, leaving the cursor on row 21 and i
					// at 20.
					for (i = 0; i < (pageNumber - 1) * pageSize; i++) {
						if (i < iRowCount) {
							rs.next();
						}
					}
					int k = 0;// 读取的个数
					for (; i < iRowCount
							&& k < pageSize; i++, k++) {
						// Reads up to pageSize rows or until the last row; with 25 rows and the
						// example above, rows 21 to 25 give 5 beans. Here the table name always
						// comes from metadata.
						DBDYPO dp = new DBDYPO();
						ResultSetMetaData rsmd = rs.getMetaData();
						// 将表名放入bean
						dp.setTableName(rsmd.getTableName(1));
						int numberOfColumns = rsmd.getColumnCount();
						for (int j = 1; j <= numberOfColumns; j++) {
							rs2Po(rsmd.getColumnLabel(j).toUpperCase(), rs.getObject(j),
									rsmd.getColumnType(j), dp);
						}
						list.add(dp);
						rs.next();
					}
				}
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
			list = null;
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * 从rs中拿出po
	 * 
	 * @param fieldName
	 * @param fieldValue
	 * @param fieldType
	 * @param dp
	 * @throws Exception
	 */
	private static void rs2Po(String fieldName, Object fieldValue, int fieldType,
			DBDYPO dp) throws Exception {
		if (fieldValue != null) {
			// DBTypeUtil.getType maps the JDBC type code to a category: "String" values are stored
			// as text, "Clob" values are read fully into a String, and any other value is stored
			// as returned by the driver.
			if ("String".equals(DBTypeUtil.getType(fieldType))) {
				dp.set(fieldName, String.valueOf(fieldValue));
			} else if ("Clob".equals(DBTypeUtil.getType(fieldType))) {
				handleClob((Clob) fieldValue, fieldName, dp);
			} else {
				dp.set(fieldName, fieldValue);
			}
		} else {
			// A null column is still set explicitly, so the key exists in the bean with a null
			// value.
			dp.set(fieldName, null);
		}
	}

	/**
	 * 处理clob字段
	 * 
	 * @param clob
	 * @param filedName
	 * @param dp
	 * @throws Exception
	 */
	private static void handleClob(Clob clob, String filedName, DBDYPO dp)
			throws Exception {
		if (clob == null) {
			dp.set(filedName, null);
			return;
		}
		StringBuffer sb = new StringBuffer("");
		Reader reader = clob.getCharacterStream();
		BufferedReader br = new BufferedReader(reader);
		// The CLOB is read in 1024-character chunks until the reader reports -1, and the whole
		// text is stored as one String.
		char[] temp = new char[1024];
		int n;
		while ((n = br.read(temp)) != -1) {
			sb.append(temp, 0, n);
		}
		dp.set(filedName, sb.toString());
	}

	/**
	 * Case-insensitive linear search over the field list's toString() values; an empty list always
	 * gives false.
	 */
	private static boolean checkFieldExist(String fieldName, List fieldList) {
		boolean flag = false;
		for (Iterator iterator = fieldList.iterator(); iterator.hasNext();) {
			Object item = iterator.next();
			if (fieldName.equalsIgnoreCase(item.toString())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * The value's text picks the pattern by length and is parsed into a Timestamp; text that does
	 * not match throws ParseException, which makes insert return 0.
	 */
	private static void handleDate(PreparedStatement pstmt, Object result, int k)
			throws Exception {
		SimpleDateFormat format = null;
		// e.g. a 10-character "yyyy-MM-dd" value uses DATE_FORMAT and becomes midnight, while a
		// 19-character value with a time uses TIME_FORMAT.
		if (result.toString().length() > TEN) {
			format = new SimpleDateFormat(TIME_FORMAT);
		} else {
			format = new SimpleDateFormat(DATE_FORMAT);
		}
		java.sql.Timestamp ts = new java.sql.Timestamp(format.parse(
				result.toString()).getTime());
		pstmt.setTimestamp(k, ts);
	}

	/**
	 * 插入一个DBDYPO对象
	 * 
	 * @param conn
	 * @param bean
	 * @return 0 失败 1 成功
	 */
	public static int insert(Connection conn, DBDYPO bean) {
		// A null map means no LOG text is built.
		return insert(null, conn, bean);
	}

	/**
	 * 插入一个DBDYPO对象
	 * 
	 * @param hm
	 * @param conn
	 * @param bean
	 * @return 0 失败 1 成功
	 */
	public static int insert(Map<String,String> hm, Connection conn, DBDYPO bean) {
		// Encryption of the bean's values runs before any SQL; a result of 0 aborts the insert.
		if(HandlePoUtil.encryptDBDYPO(hm,conn,bean) == 0) {
			return 0;
		}
		StringBuffer sbLog = null;
		if (hm != null) {
			// Any earlier LOG text is kept, and this operation is appended on a new line.
			sbLog = new StringBuffer(hm.get(LOG) == null ? "" : hm.get(LOG).toString());
			sbLog.append(BR).append(bean.getTableName()).append("，insert操作");
		}
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sqld = new StringBuffer("");
		StringBuffer sqle = new StringBuffer("");
		try {
			// The empty result is used only for its metadata, which gives the table's columns in
			// order.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			String sql = SELECT_ALL + bean.getTableName() + WHERE_FALSE;
			rs = stmt.executeQuery(sql);

			if (rs == null) {
				return 0;
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			// The bean gets the table metadata before its values are read below.
			bean.changeKeyTypeValue(rsmd);// 把属性转换
			int numberOfColumns = rsmd.getColumnCount();
			sqld.append("insert into " + bean.getTableName() + "(");
			int k = 1;
			// Only columns with a non-null value in the bean are listed, so omitted columns get
			// database defaults; k tells whether a comma is needed.
			for (int j = 1; j <= numberOfColumns; j++) {
				Object result = bean.get(rsmd.getColumnLabel(j).toUpperCase());
				if (result != null) {
					if (k != 1) {
						sqld.append(",");
						sqle.append(",");
					}
					// The Oracle sequence column's value is written into VALUES as literal SQL
					// text, not as a placeholder.
					if (bean.getOracleSequenceField() != null) {
						if (rsmd.getColumnLabel(j).equalsIgnoreCase(bean.getOracleSequenceField())) {
							sqld.append(rsmd.getColumnLabel(j));
							sqle.append(result);
						} else {
							sqld.append(rsmd.getColumnLabel(j));
							sqle.append("?");
						}
					} else {
						sqld.append(rsmd.getColumnLabel(j));
						sqle.append("?");
					}
					k++;
				}
			}
			sqld.append(") values (");
			sqld.append(sqle);
			sqld.append(")");
			logger.debug(sqld);
			pstmt = conn.prepareStatement(sqld.toString());

			// The second pass must visit the same columns in the same order as the first so that k
			// matches each "?"; e.g. columns A, SEQ, B with SEQ the sequence field give "(A,SEQ,B)
			// values (?,<seq text>,?)", and A binds to 1, SEQ moves k to 2 and back to 1, and B
			// binds to 2.
			k = 0;
			for (int j = 1; j <= numberOfColumns; j++) {
				Object result = bean.get(rsmd.getColumnLabel(j).toUpperCase());
				if (result != null) {
					k++;
					if (bean.getOracleSequenceField() != null
							&& rsmd.getColumnLabel(j).equalsIgnoreCase(bean.getOracleSequenceField())) {
						k--;
					} else {
						// The column's database type name decides date handling, so date values
						// may arrive as strings that handleDate parses.
						if (DATE.equalsIgnoreCase(rsmd.getColumnTypeName(j)) 
								|| TIMESTAMP.equalsIgnoreCase(rsmd.getColumnTypeName(j))) {
							handleDate(pstmt, result, k);
						} else {
							pstmt.setObject(k, result);
						}
						if (hm != null) {
							sbLog.append(",").append(rsmd.getColumnLabel(j))
							.append("=").append(result);
						}
					}
				}
			}

			// LOG is written back only after the statement succeeds.
			pstmt.execute();
			if (hm != null) {
				hm.put(LOG, sbLog.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(DB_ERROR, e);
			return 0;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				stmt.close();
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return 1;
	}

	/**
	 * 修改一个DBDYPO对象
	 * 
	 * @param conn
	 * @param bean
	 * @return 0 失败 1 成功 2 记录不存在
	 */
	public static int update(Connection conn, DBDYPO bean) {
		return update(null, conn, bean);
	}

	/**
	 * 修改一个DBDYPO对象
	 * 
	 * @param hm
	 * @param conn
	 * @param bean
	 * @return 0 失败 1 成功 2 记录不存在
	 */
	public static int update(Map<String,String> hm, Connection conn, DBDYPO bean) {
		if(HandlePoUtil.encryptDBDYPO(hm,conn,bean) == 0) {
			return 0;
		}
		HashMap hmTemp = new HashMap();
		StringBuffer sbLog = null;
		if (hm != null) {
			sbLog = new StringBuffer(hm.get(LOG) == null ? "" : hm.get(LOG).toString());
			sbLog.append(BR).append(bean.getTableName()).append("，update操作");
		}
		PreparedStatement pstmtTmp = null;
		ResultSet rsTmp = null;
		// A non-empty field list limits the SET clause to those columns; an empty list sets every
		// column, and bean fields that are unset become NULL.
		List fieldList = bean.getFieldList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String whereSql = "";
		StringBuffer sqld = new StringBuffer("");
		String lsKeyField = bean.getKeyField();
		// Without a key field there is no way to target a row, so 0 is returned.
		if(lsKeyField==null||lsKeyField.equals("")){
			return 0;
		}
		String[] arrKeyField=lsKeyField.split(",");
		try {
			String sql = SELECT_ALL + bean.getTableName() + WHERE_TRUE;
			String sqlTmp = SELECT_ALL + bean.getTableName() + WHERE_FALSE;
		
			// Each key must have an "_OLD" value after this call; the first missing one returns 0.
			bean.setOldKeyValue();
			for(int i=0;i<arrKeyField.length;i++){
				Object result = bean.get(arrKeyField[i].toUpperCase()+OLD);
				if (result == null) {
					return 0;
				}
				// e.g. keys "ID,CODE" give " and ID = ? and CODE = ?", which is used by both the
				// existence check and the final UPDATE.
				whereSql += AND + arrKeyField[i] + " = ?";	
			}
			sql += whereSql;
			// The first statement checks that the row exists, and the "where 1=0" statement
			// supplies the metadata that convertType uses to coerce key values to column types.
			pstmt = conn.prepareStatement(sql);
			pstmtTmp = conn.prepareStatement(sqlTmp);
			rsTmp = pstmtTmp.executeQuery();
			ResultSetMetaData rsmdTmp = rsTmp.getMetaData();
			
			
			for(int i=1;i<=arrKeyField.length;i++){
				Object result = bean.get(arrKeyField[i-1].toUpperCase()+OLD);
				// Empty-string old keys are rejected as well as nulls.
				if(result==null||result.toString().equals("")){
					return 0;
				}
				if (result != null) {
					pstmt.setObject(i, bean.convertType(rsmdTmp,
							arrKeyField[i-1].toUpperCase(), result));
				}
			}

			rs = pstmt.executeQuery();
			if (rs == null) {
				return 0;
			}
			// Return code 2 means no row matched the old key values, and no UPDATE is run.
			if (!rs.next()) {
				return 2;
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			bean.changeKeyTypeValue(rsmd);
			int numberOfColumns = rsmd.getColumnCount();
			sqld.append("update " + bean.getTableName() + " set ");
			int count = 0;
			
			
			if (fieldList.size() > 0) {
				for (int j = 1; j <= numberOfColumns; j++) {
					if (checkFieldExist(rsmd.getColumnLabel(j), fieldList)) {
						if (count != 0) {
							sqld.append(",");
						}
						sqld.append(rsmd.getColumnLabel(j)).append(" = ? ");
						count++;
						if (hm != null) {
							// hmTemp maps placeholder position to column label, so the log lines
							// below can name each bound column.
							hmTemp.put(Integer.valueOf(count), rsmd
									.getColumnLabel(j));
						}
					}
				}
			} else {
				for (int j = 1; j <= numberOfColumns; j++) {
					if (count != 0) {
						sqld.append(",");
					}
					sqld.append(rsmd.getColumnLabel(j)).append(" = ? ");
					count++;
					if (hm != null) {
						hmTemp.put(Integer.valueOf(count), rsmd.getColumnLabel(j));
					}
				}
			}
			// The key conditions follow the SET list, so their placeholders come after all SET
			// placeholders.
			sqld.append(WHERE_TRUE + whereSql);
			logger.debug(sqld);
			// The existence-check statement is closed and its variable reused for the UPDATE, so
			// finally closes only the UPDATE statement.
			pstmt.close();
			pstmt = null;
			pstmt = conn.prepareStatement(sqld.toString());
			int c = 1;
			if (fieldList.size() > 0) {
				// Binding iterates rsmdTmp, which comes from the same "select *" on the same table
				// as rsmd, so the column order, and therefore c, matches the SET list built above.
				for (int j = 1; j <= numberOfColumns; j++) {
					if (checkFieldExist(rsmdTmp.getColumnLabel(j), fieldList)) {
						Object result = bean.get(rsmdTmp.getColumnLabel(j).toUpperCase());
						if (result != null) {
							if (DATE.equalsIgnoreCase(rsmdTmp.getColumnTypeName(j))
								|| TIMESTAMP.equalsIgnoreCase(rsmdTmp.getColumnTypeName(j))) {
									SimpleDateFormat format = null;
								if (result.toString().length() > TEN) {
									format = new SimpleDateFormat(TIME_FORMAT);
								} else {
									format = new SimpleDateFormat(DATE_FORMAT);
								}
								java.sql.Timestamp ts = new java.sql.Timestamp(
										format.parse(result.toString()).getTime());
								pstmt.setTimestamp(c, ts);
							} else {
									pstmt.setObject(c, result);
							}
							if (hm != null) {
								sbLog.append(",").append(hmTemp.get(Integer
										.valueOf(c))).append("=").append(result);
							}
							c++;
						} else {
							// A null bean value is bound as SQL NULL using the column's JDBC type.
							pstmt.setNull(c, rsmdTmp.getColumnType(j));
							if (hm != null) {
								sbLog.append(",").append(hmTemp.get(Integer
										.valueOf(c))).append("=null");
							}
							c++;
						}
					}
				}
			} else {
				// Without a field list every column is bound, in the same order as the SET list.
				for (int j = 1; j <= numberOfColumns; j++) {
					Object result = bean.get(rsmdTmp.getColumnLabel(j).toUpperCase());
					if (result != null) {
						if (DATE.equalsIgnoreCase(rsmdTmp.getColumnTypeName(j))
							|| TIMESTAMP.equalsIgnoreCase(rsmdTmp.getColumnTypeName(j))) {
							SimpleDateFormat format = null;
							if (result.toString().length() > TEN) {
								format = new SimpleDateFormat(TIME_FORMAT);
							} else {
								format = new SimpleDateFormat(DATE_FORMAT);
							}
							java.sql.Timestamp ts=new java.sql.Timestamp(
									format.parse(result.toString()).getTime());
							pstmt.setTimestamp(c, ts);
						} else {
							pstmt.setObject(c, result);
						}
						if (hm != null) {
							sbLog.append(",").append(hmTemp.get(Integer
									.valueOf(c))).append("=").append(result);
						}
						c++;
					} else {
						pstmt.setNull(c, rsmdTmp.getColumnType(j));
						if (hm != null) {
							sbLog.append(",").append(hmTemp.get(Integer
									.valueOf(c))).append("=null");
						}
						c++;
					}
				}
			}
			// Key parameters continue from c; e.g. three SET columns leave c at 4, so keys ID and
			// CODE bind to positions 4 and 5.
			for (int i = c; i < arrKeyField.length + c; i++) {
				Object result = bean.get(arrKeyField[i-c].toUpperCase() + OLD);
				if (result == null) {
					return 0;
				}
				if (result != null) {
					pstmt.setObject(i,bean.convertType(rsmdTmp, 
							arrKeyField[i - c].toUpperCase(), result));
				}
			}
			if (hm != null) {
				hm.put(LOG, sbLog.toString());
			}
			DBDYPO oldpo = null;
			
			// When the bean's "_LOG_DETAIL" is "TRUE", the current row is loaded by its old key
			// values before the update runs, so it still holds the values from before the change.
			if ("TRUE".equals(bean.get("_LOG_DETAIL"))) {
				oldpo = new DBDYPO(bean.getTableName(), bean.getKeyField());
				String[] arrKeyField2=bean.getKeyField().toUpperCase().split(",");
				for(int i=0;i<arrKeyField2.length;i++){
					Object result = bean.get(arrKeyField2[i]+OLD);
					if (result != null) {
						oldpo.set(arrKeyField[i], result);
					}
				}
				oldpo = DBDYDao.selectByID(conn, oldpo)[0];
			}
			pstmt.executeUpdate();

			// After the update, the old key values are joined with ";" under "_UPDATE_DETAILS",
			// e.g. old keys 5 and A give the label followed by "5;A;".
			if (bean.getKeyField() != null) {
				String[] arrKeyField2=bean.getKeyField().toUpperCase().split(",");
				StringBuffer sb=new StringBuffer();
				for(int i=0;i<arrKeyField2.length;i++){
					sb.append(bean.get(arrKeyField2[i]+OLD)) .append(";");
				}
				bean.set("_UPDATE_DETAILS", "主键："+sb.toString());
			}
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
			return 0;
		} finally {
			try {
				if (rsTmp != null) {
					rsTmp.close();
				}

				if (pstmtTmp != null) {
						pstmtTmp.close();
				}

				if (rs != null) {
					rs.close();
				}
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return 1;
	}

	/**
	 * 删除一个DBDYPO对象
	 * 
	 * @param conn
	 * @param bean
	 * @return 0 失败 1 成功
	 */
	public static int delete(Connection conn, DBDYPO bean) {
		return delete(null, conn, bean);
	}

	/**
	 * 删除一个DBDYPO对象
	 * 
	 * @param hm
	 * @param conn
	 * @param bean
	 * @return 0 失败 1 成功
	 */
	public static int delete(Map<String,String> hm, Connection conn, DBDYPO bean) {
		StringBuffer sbLog = null;
		if (hm != null) {
			sbLog = new StringBuffer(hm.get(LOG) == null ? "" : hm.get(LOG).toString());
			sbLog.append(BR).append(bean.getTableName()).append("，delete操作");
		}

		PreparedStatement pstmtTmp = null;
		 PreparedStatement pstmt = null;
		

		 ResultSet rsTmp = null;
		String lsKeyField=bean.getKeyField();
		// An empty or null key field returns 0, so a delete without conditions is never built.
		if(StringUtils.isEmpty(lsKeyField)){
			return 0;
		}
		String[] arrKeyField=lsKeyField.split(",");
		String sql = "delete from " + bean.getTableName() + WHERE_TRUE;
		String sqlTmp = SELECT_ALL + bean.getTableName() + WHERE_FALSE;
		try {
			boolean bCanDelete=false;
			// Every key field must have a non-null value, otherwise 0 is returned; a key string
			// such as "," splits into no fields, so bCanDelete stays false.
			for(int i=0;i<arrKeyField.length;i++){
				Object result = bean.get(arrKeyField[i].toUpperCase());
				if (result == null) {
					return 0;
				}else{
					sql += AND + arrKeyField[i] + " = ?";
					bCanDelete=true;
				}
			}
			if(!bCanDelete){
				return 0;
			}
			pstmt = conn.prepareStatement(sql);
			// As in update, the empty query only provides column types for convertType.
			pstmtTmp = conn.prepareStatement(sqlTmp);
			rsTmp = pstmtTmp.executeQuery();
			ResultSetMetaData rsmdTmp = rsTmp.getMetaData();

			for (int i = 1; i <= arrKeyField.length; i++) {			
				Object result = bean.get(arrKeyField[i-1].toUpperCase());
				if(result == null) {
					return 0;
				}
				// Unlike insert and update, no encryption step runs first, so key values are bound
				// as the bean holds them.
				pstmt.setObject(i,bean.convertType(rsmdTmp, arrKeyField[i-1].toUpperCase(), result));
				if (hm != null) {
					sbLog.append(",").append(arrKeyField[i-1].toUpperCase()).append("=").append(result);
				}
			}
			logger.debug(sql);
			if (hm != null) {
				// The log gets the key values followed by the SQL text itself.
				hm.put(LOG, sbLog.append(",").append(sql).toString());
			}
			

			// The affected-row count is not checked, so deleting no rows still returns 1.
			pstmt.executeUpdate();
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
			return 0;
		} finally {
			try {
				if (rsTmp != null) {
					rsTmp.close();
				}
				pstmtTmp.close();
				pstmt.close();
			} catch (Exception e) {
				logger.error(DB_ERROR, e);
			}
		}
		return 1;
	}
	
	/**
	 * 执行一句SQL
	 * 
	 * @param conn
	 * @param sql
	 * @return 0 失败 1 成功
	 */
	public static int execute(Connection conn, String sql) {
		return execute(null, conn, sql);
	}

	/**
	 * 执行一句SQL
	 * 
	 * @param hm
	 * @param conn
	 * @param sql
	 * @return 0 失败 1 成功
	 */
	public static int execute(Map<String,String> hm, Connection conn, String sql) {
		Statement stmt = null;
		try {
			// Runs arbitrary SQL as given; success means only that no exception was thrown.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			logger.debug(sql);
			if (hm != null) {
				// The SQL is logged before it runs, so LOG records it even when execution then
				// fails and 0 is returned.
				hm.put(LOG, hm.get(LOG) == null ? "执行：" + sql : hm.get(LOG).toString()+ BR + "执行：" + sql);
			}
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error(DB_ERROR, e);
			return 0;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return 1;
	}

	/**
	 * 根据DBDYPO生成根据ID查询语句
	 * 
	 * @param bean
	 * @return 查询语句，没有表名或没有查询条件时返回null
	 */
	public static String getBeanSQLByID(DBDYPO bean) {

		String sql = "";

		// Builds the same query as the private overload, but with values written into the SQL text
		// instead of bound parameters.
		if (bean.getTableName() == null || "".equals(bean.getTableName())) {
			logger.error("没有找到表名");
			return null;
		} else {
			sql = SELECT_ALL + bean.getTableName() + WHERE_TRUE + " ";
			if (bean.getKeyField() != null && !"".equals(bean.getKeyField())) {
					String[] arrKeyField=bean.getKeyField().split(",");
					for(int i=0;i<arrKeyField.length;i++){
						Object result = bean.get(arrKeyField[i].toUpperCase());
							if (result != null && !"".equals(result)) {
								// DBTypeUtil.getPrex gives the delimiter for the value's class;
								// each occurrence of that delimiter inside the value is doubled,
								// so if the delimiter were a single quote, O'B would become
								// 'O''B'.
								String sPrex=DBTypeUtil.getPrex(result.getClass().getName());
								String sValue = StringUtils.isEmpty(sPrex) ? result.toString()
										: StringUtils.replace(result.toString(), sPrex, sPrex + sPrex);
								sql +=AND+arrKeyField[i] + EQUALS + sPrex + sValue + sPrex ;
							}
					}
				}
				if (bean.getWhereOrderBySql() != null && !"".equals(bean.getWhereOrderBySql())) {
					sql += AND + "(" + bean.getWhereOrderBySql() + ")";
				}
			}
		logger.debug("从DBDYPO中获取语句：" + sql);
		// Same rule as the private version: no key value and no extra SQL gives null.
		if (sql.endsWith(WHERE_TRUE + " ")) {
			logger.error("没有查询条件，不能进行查询：" + sql);
			return null;
		}
		return sql;
	}
}
