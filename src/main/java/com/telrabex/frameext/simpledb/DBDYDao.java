/*
 * Static entry points that forward each call unchanged to DBOperate, on a connection that the
 * caller supplies and closes. The array forms of insert, delete and update call the single-bean
 * operation once per element, in order, and stop at the first result other than 1. Overloads
 * without a Map pass null in its place.
 */
package com.telrabex.frameext.simpledb;

import com.telrabex.frameext.simpledb.page.JdbcPage;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 数据库基本DAO
 */
public final class DBDYDao
{
	public static DBDYPO[] selectByID(Connection conn,DBDYPO bean)
	{		
		return DBOperate.selectByID(conn, bean);
	}
	public static DBDYPO[] selectBySQL(Connection conn,String strSql)
	{		
		return DBOperate.selectBySQL(conn, strSql);
	}
	  public static Object selectOneFieldValueBySQL(Connection conn,String strSql)
	  {
		  return DBOperate.selectOneFieldValue(conn, strSql);
	  }
	  public static List selectBySQL2List(Connection conn,String strSql)
	  {		
		  return DBOperate.selectBySQL2List(conn, strSql);
	  }
	  public static List selectByID2List(Connection conn,DBDYPO bean)
	  {		
		  return DBOperate.selectByID2List(conn, bean);
	  }
	  /**
	   * The caller picks the database-specific paging variant; no check against the connection's
	   * type is made here.
	   */
	  public static JdbcPage select2JdbcPage(Connection conn,String oql, int pageNumber, int pageSize)
	  {
		  return DBOperate.select2JdbcPage(conn, oql, pageNumber, pageSize);
	  }
	  public static JdbcPage mysqlSelect2JdbcPage(Connection conn,String oql, int pageNumber, int pageSize)
	  {
		  return DBOperate.mysqlSelect2JdbcPage(conn, oql, pageNumber, pageSize);
	  }
	  public static JdbcPage sybaseSelect2JdbcPage(Connection conn,String oql, int pageNumber, int pageSize)
	  {
		  return DBOperate.sybaseSelect2JdbcPage(conn, oql, pageNumber, pageSize);
	  }
	  public static JdbcPage sybaseSelect2JdbcPage(Connection conn,String oql, int pageNumber, int pageSize, int maxCount)
	  {
		  return DBOperate.sybaseSelect2JdbcPage(conn, oql, pageNumber, pageSize, maxCount);
	  }
	  public static JdbcPage oracleSelect2JdbcPage(Connection conn,String oql, int pageNumber, int pageSize)
	  {
		  return DBOperate.oracleSelect2JdbcPage(conn, oql, pageNumber, pageSize);
	  }
	  public static JdbcPage oracleSelect2JdbcPage(Connection conn,String oql, int pageNumber, int pageSize, int maxCount)
	  {
		  return DBOperate.oracleSelect2JdbcPage(conn, oql, pageNumber, pageSize, maxCount);
	  }
	  
	  
	  /**
	   * Passes null for the map argument that the Map overloads below supply.
	   */
	  public static int insert(Connection conn,DBDYPO bean)
	  {
		  return DBOperate.insert(null, conn, bean);
	  }
	  /**
	   * Returns the array length when every bean returns 1, else 0. Example: with three beans
	   * where the second returns 0, the result is 0 after two calls, and the first bean's change
	   * is not undone here; use a connection from DBConn.getTransConnection and roll back to
	   * discard it. An empty array also returns 0, the same as a failure.
	   */
	  public static int insert(Connection conn,DBDYPO[] bean)
	  {
		  int count = 0;
		  int iFlag = 0;
		  for (int i=0;i<bean.length;i++)
		  {
			  iFlag = DBOperate.insert(null, conn, bean[i]);
			  count++;
			  if ( iFlag != 1 )
			  {
				  return 0;
			  }		  
		  }
		  return count;
	  }
	  
	  public static int delete(Connection conn,DBDYPO bean)
	  {
		  return DBOperate.delete(null, conn, bean);
	  }
	  /**
	   * Same stop-at-first-failure rule and return values as the array insert.
	   */
	  public static int delete(Connection conn,DBDYPO[] bean)
	  {
		  int count = 0;
		  int iFlag = 0;
		  for (int i=0;i<bean.length;i++)
		  {
			  iFlag = DBOperate.delete(null, conn, bean[i]);
			  count++;
			  if ( iFlag != 1 )
			  {
				  return 0;
			  }
			  
		  }
		  return count;
	  }
	  
	  public static int update(Connection conn,DBDYPO bean)
	  {
		  return DBOperate.update(null, conn, bean);
	  }
	  /**
	   * Same stop-at-first-failure rule and return values as the array insert.
	   */
	  public static int update(Connection conn,DBDYPO[] bean)
	  {
		  int count = 0;
		  int iFlag = 0;
		  for (int i=0;i<bean.length;i++)
		  {
			  iFlag = DBOperate.update(null, conn, bean[i]);
			  count++;
			  if ( iFlag != 1 )
			  {
				  return 0;
			  }
			  
		  }
		  return count;
	  }
		public static int insert(Map<String, String> hm, Connection conn,DBDYPO bean)
	  {
		  return DBOperate.insert(hm, conn, bean);
	  }
	  /**
	   * Same counting and early return as the null-map array insert, with the same map passed to
	   * every call.
	   */
	  public static int insert(Map<String, String> hm, Connection conn,DBDYPO[] bean)
	  {
		  int count = 0;
		  int iFlag = 0;
		  for (int i=0;i<bean.length;i++)
		  {
			  iFlag = DBOperate.insert(hm, conn, bean[i]);
			  count++;
			  if ( iFlag != 1 )
			  {
				  return 0;
			  }		  
		  }
		  return count;
	  }
	  
	  public static int delete(Map<String, String> hm, Connection conn,DBDYPO bean)
	  {
		  return DBOperate.delete(hm, conn, bean);
	  }
	  /**
	   * Same stop-at-first-failure rule, with the map passed unchanged to each delete.
	   */
	  public static int delete(Map<String, String> hm, Connection conn,DBDYPO[] bean)
	  {
		  int count = 0;
		  int iFlag = 0;
		  for (int i=0;i<bean.length;i++)
		  {
			  iFlag = DBOperate.delete(hm, conn, bean[i]);
			  count++;
			  if ( iFlag != 1 )
			  {
				  return 0;
			  }
			  
		  }
		  return count;
	  }
	  
	  public static int update(Map<String, String> hm, Connection conn,DBDYPO bean)
	  {
		  return DBOperate.update(hm, conn, bean);
	  }
	  /**
	   * Same stop-at-first-failure rule, with the map passed unchanged to each update.
	   */
	  public static int update(Map<String, String> hm, Connection conn,DBDYPO[] bean)
	  {
		  int count = 0;
		  int iFlag = 0;
		  for (int i=0;i<bean.length;i++)
		  {
			  iFlag = DBOperate.update(hm, conn, bean[i]);
			  count++;
			  if ( iFlag != 1 )
			  {
				  return 0;
			  }
			  
		  }
		  return count;
	  }
}
