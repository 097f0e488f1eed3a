/*
 * Opens JDBC connections in two ways. An instance holds one connection and one statement built
 * from static driver settings. The static methods look up a connection description in the map from
 * FrameworkConstant.getHmConn(), try that entry's Druid pool first and fall back to DriverManager.
 * Instance use runs openconn(), then query, update, execute or prepareStatement, then closedb();
 * failures return 0 or null and leave the reason in errmsg. The default connection is the first
 * entry, in the map's iteration order, whose isDef is "true" ignoring case.
 */
package com.telrabex.frameext.simpledb;

import com.telrabex.frameext.dbpool.DruidDataSourceManage;
import com.telrabex.framework.core.FrameworkConstant;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBConn
{
	/**
	 * Per-instance state set by openconn() and cleared by closedb(); query, update and execute all
	 * reuse this one statement, so running a new query closes the ResultSet of the previous one.
	 */
	private Connection conn=null;
	private Statement stmt=null;
	/**
	 * Holds only the latest failure message; a success never clears it, so read it right after a 0
	 * or null result.
	 */
	private String errmsg;
	private static Logger logger = LogManager.getLogger(DBConn.class.getName());
	/**
	 * Static settings read by openconn(); the setters and the deprecated constructor write them,
	 * and every instance and thread shares them.
	 */
	private static String sConnStr;
	private static String sUser;
	private static String sPassword;
	private static String sClassName = "com.sybase.jdbc3.jdbc.SybDriver";
	
	public static String getsClassName() {
		return sClassName;
	}

	public static void setsClassName(String sClassName) {
		DBConn.sClassName = sClassName;
	}

	public static String getsPassword() {
		return sPassword;
	}

	public static void setsPassword(String sPassword) {
		DBConn.sPassword = sPassword;
	}

	public static String getsUser() {
		return sUser;
	}

	public static void setsUser(String sUser) {
		DBConn.sUser = sUser;
	}

	public static String getsConnStr() {
		return sConnStr;
	}

	public static void setsConnStr(String sConnStr) {
		DBConn.sConnStr = sConnStr;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public DBConn()
	{
	}
	/**
	 * Overwrites the shared static settings instead of storing per-instance values, so it changes
	 * every later openconn() call.
	 */
	@Deprecated
	public DBConn(String className,String connStr,String user,String password)
	{
		sClassName = className;
		sConnStr = connStr;
		sUser = user;
		sPassword = password;
	}

	public int openconn()
	{
		// Only the URL is checked; a null user or password still goes on to DriverManager.
		if ( sConnStr == null )
		{ 
			errmsg="连接参数错误。";
			return 0;
		}
		try
		{
			// Loading the driver class registers it with DriverManager before getConnection looks
			// up a driver for the URL.
			Class.forName(sClassName).newInstance();
			conn=DriverManager.getConnection(sConnStr,sUser,sPassword);
			// Scroll-sensitive and updatable, so ResultSets from query() can move both ways and be
			// updated where the driver supports it.
			stmt=conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			logger.debug("打开了一个数据库连接...");
			return 1;
		}
		catch(Exception e)
		{
			errmsg="注册数据库驱动出错："+e.getMessage();
			// Closes whatever was opened before the failure, for example a connection whose
			// createStatement call threw.
			closedb();
			return 0;
		}
	}

	/**
	 * Requires a successful openconn(); the caller must close the returned statement.
	 */
	public PreparedStatement prepareStatement(String sql) throws Exception
	{
		return conn.prepareStatement(sql);
	}

	public ResultSet query(String sql)
	{
		try
		{
			return stmt.executeQuery(sql);
		}
		catch(SQLException e)
		{
			// A failed query gives null and sets errmsg, so callers must check for null.
			errmsg = "查询语句(Query)<";
			errmsg += sql +">出错：" + e.getMessage();
			return null;
		}
	}
	/**
	 * Statement first, then connection, each in its own try, so a failed statement close still
	 * lets the connection close; the later error overwrites errmsg.
	 */
	public void closedb()
	{
		try
		{
			if ( stmt!=null )
			{
				stmt.close();
				stmt=null;
			}
		}
		catch(SQLException ex)
		{
			errmsg = "closedb error";
		}
		try
		{
			if ( conn!=null )
			{
				// A connection that is already closed keeps its reference, so conn is not null
				// after closedb() in that case.
				if ( !conn.isClosed() )
				{
					conn.close();
					conn=null;
					logger.debug("关闭了一个数据库连接...");
				}
			}
		}
		catch(SQLException ex)
		{
			errmsg = "关闭数据库Connection连接出错：";
			errmsg += ex.getMessage();
		}
	}
	public int update(String sql)
	{
		try
		{
			stmt.executeUpdate(sql);
			// This commits the connection's whole pending transaction, not just this statement. It
			// returns 1 only if both the update and the commit succeed. In auto-commit mode, as
			// openconn() leaves it, the driver has committed the update already.
			if ( !conn.getAutoCommit() )
			{
				conn.commit() ;
			}
			return 1;
		}
		catch(SQLException ex)
		{
			errmsg = "更新语句(Update)<";
			errmsg += sql +">出错：" + ex.getMessage();
			return 0;
		}
	}
	/**
	 * Both aliases delegate to update(sql) and behave identically.
	 */
	public int updateSql(String sql)
	{
		return update(sql);
	}
	public int updateGB(String sql)
	{
		return update(sql);
	}
	/**
	 * Unlike update(), no commit is issued, so in manual-commit mode the change waits for the
	 * connection's next commit.
	 */
	public int execute(String sql)
	{
		try
		{
			stmt.execute(sql);
			return 1;
		}
		catch(SQLException ex)
		{
			errmsg = "执行语句(execute)<";
			errmsg += sql +">出错：" + ex.getMessage();
			return 0;
		}
	}
	/**
	 * 按默认数据库链接的方式获取数据库链接。
	 */
	public static Connection getConnection()
	{
		// A null map is only logged, and null is returned. An empty map leaves cp null; the
		// NullPointerException is caught below, and null is returned.
		Map hmConn = FrameworkConstant.getHmConn();
		Connection c = null;
		if ( hmConn == null )
		{
			logger.error("出现了异常错误（静态变量为空），请重启应用服务器。");
		}
		else
		{
			Set keys = hmConn.keySet();
			Iterator iterator = keys.iterator();
			ConnPo cp = null;
			// If no entry is marked default, the loop ends with cp holding the last entry visited,
			// and that entry is used.
			while ( iterator.hasNext() )
			{
				Object key = iterator.next();
				cp = (ConnPo)hmConn.get(key);
				String isDef = cp.getIsDef();
				if ( isDef != null && isDef.equalsIgnoreCase("true") )
				{
					break;
				}
			}
			try
			{
				boolean isConnPool = cp.isUseDBPool();
				// A pool failure is logged and c stays null, which sends control to the direct
				// DriverManager connection below.
				if ( isConnPool )
				{
					try{
					c = DruidDataSourceManage.getDataSource(cp.getId()).getConnection();
					logger.debug("使用数据库连接池。");
					}catch(Exception ex){c=null;logger.error("获取默认连接池连接失败。", ex);}
				}
				if ( c == null )
				{
					Class.forName(cp.getClassName()).newInstance();
					c = DriverManager.getConnection(cp.getConnStr(),cp.getUser(),cp.getPassword());
					logger.debug("使用数据库直连。");
				}
				String dbUrl = c.getMetaData().getURL();
				// For Sybase URLs the server session id is queried and logged, which costs one
				// extra round trip per connection.
				if ( dbUrl.startsWith("jdbc:sybase:Tds") ) //Sybase
				{
					logger.debug("[Sybase SPID:] "+DBOperate.selectOneFieldValue(c, "select @@spid"));
				}
				logger.debug("打开了一个数据库连接...");
			}
			catch(Exception e)
			{
				// If the failure came after c was obtained, for example in the metadata call, the
				// open connection is still returned; otherwise null.
				logger.error("注册数据库驱动出错："+e.getMessage(), e); 
				return c;
			}
		}
		return c;
	}
	/**
	 * 按指定ID获取数据库链接。
	 */
	public static Connection getConnection(String id)
	{
		Map hmConn = FrameworkConstant.getHmConn();
		Connection c = null;
		// An unknown id gives a null cp; the NullPointerException is caught below, and null is
		// returned.
		ConnPo cp = (ConnPo)hmConn.get(id);
		try
		{
			boolean isConnPool = cp.isUseDBPool();
			if ( isConnPool )
			{
				try{
				c = DruidDataSourceManage.getDataSource(id).getConnection();
				}catch(Exception ex){c=null;logger.error(ex); logger.error("获取连接池["+id+"]连接失败。");}
			}
			if ( c == null )
			{
				Class.forName(cp.getClassName()).newInstance();
				c = DriverManager.getConnection(cp.getConnStr(),cp.getUser(),cp.getPassword());
			}
			String dbUrl = c.getMetaData().getURL();
			if ( dbUrl.startsWith("jdbc:sybase:Tds") ) //Sybase
			{
				logger.debug("[Sybase SPID:] "+DBOperate.selectOneFieldValue(c, "select @@spid"));
			}
			logger.debug("打开了一个数据库连接...");
		}
		catch(Exception e)
		{
			logger.error("获取数据库连接失败："+e.getMessage(), e); 
			return c;
		}
		return c;
	}
	
	/**
	 * 按指定ID获取关闭了自动提交的数据库链接（用于事务）。
	 */
	public static Connection getTransConnection(String id)
	{
		// Same lookup and pool-then-direct fallback as getConnection(id), except that a pool
		// failure is logged only at debug level.
		Map hmConn = FrameworkConstant.getHmConn();
		Connection c = null;
		ConnPo cp = (ConnPo)hmConn.get(id);
		try
		{
			boolean isConnPool = cp.isUseDBPool();
			if ( isConnPool )
			{
				try{
				c = DruidDataSourceManage.getDataSource(id).getConnection();
				}catch(Exception ex){c=null; logger.debug("获取连接池["+id+"]连接失败。");}
			}
			if ( c == null )
			{
				Class.forName(cp.getClassName()).newInstance();
				c = DriverManager.getConnection(cp.getConnStr(),cp.getUser(),cp.getPassword());
			}
			String dbUrl = c.getMetaData().getURL();
			if ( dbUrl.startsWith("jdbc:sybase:Tds") ) //Sybase
			{
				logger.debug("[Sybase SPID:] "+DBOperate.selectOneFieldValue(c, "select @@spid"));
			}
			// Auto-commit is turned off last, so the caller must commit or roll back before
			// closing.
			c.setAutoCommit(false);
			logger.debug("打开了一个数据库连接...");
		}
		catch(Exception e)
		{
			logger.error("获取数据库连接失败："+e.getMessage(), e); 
			try
			{
				// If the connection opened but a later step threw, auto-commit is still switched
				// off before the connection is returned.
				if ( c != null )
				{
					c.setAutoCommit(false);
				}
			}
			catch (SQLException e1)
			{
				logger.error("获取数据库连接失败："+e1.getMessage(), e1); 
			}
			return c;
		}
		return c;
	}
	
	/**
	 * 返回默认连接的类型。
	 */
	public static String getConnectionType()
	{
		// Same default lookup as getConnection(), but here a null or empty map throws
		// NullPointerException instead of being handled.
		Map hmConn = FrameworkConstant.getHmConn();
		Set keys = hmConn.keySet();
		Iterator iterator = keys.iterator();
		ConnPo cp = null;
		while ( iterator.hasNext() )
		{
			Object key = iterator.next();
			cp = (ConnPo)hmConn.get(key);
			String isDef = cp.getIsDef();
			if ( isDef != null && isDef.equalsIgnoreCase("true") )
			{
				break;
			}
		}
		return cp.getType();
	}
	
	/**
	 * 返回默认连接的类型。
	 * @return
	 * 0：Sybase；1：Oracle；2：MS Sql Server；3：MySQL；4：SQLite
	 */
	public static int getConnectionType(boolean fl)
	{
		// The boolean only selects this overload and is never read; the result is cp.getDbType(),
		// matching the DBTYPE_ constants below.
		Map hmConn = FrameworkConstant.getHmConn();
		Set keys = hmConn.keySet();
		Iterator iterator = keys.iterator();
		ConnPo cp = null;
		while ( iterator.hasNext() )
		{
			Object key = iterator.next();
			cp = (ConnPo)hmConn.get(key);
			String isDef = cp.getIsDef();
			if ( isDef != null && isDef.equalsIgnoreCase("true") )
			{
				break;
			}
		}
		return cp.getDbType();
	}
	
	/**
	 * 返回连接的类型。
	 */
	public static String getConnectionType(String id)
	{
		Map hmConn = FrameworkConstant.getHmConn();
		// An unknown id throws NullPointerException here.
		ConnPo cp = (ConnPo)hmConn.get(id);
		return cp.getType();
	}
	
	/**
	 * 返回连接的类型。
	 * @return
	 * 0：Sybase；1：Oracle；2：MS Sql Server；3：MySQL；4：SQLite
	 */
	public static int getConnectionType(String id, boolean fl)
	{
		Map hmConn = FrameworkConstant.getHmConn();
		ConnPo cp = (ConnPo)hmConn.get(id);
		return cp.getDbType();
	}
	/**
	 * 获取元数据查询使用的数据库链接（链接不使用连接池）。
	 */
	public static Connection getRemarkReportConnection() throws Exception
	{
		// Always opens a direct DriverManager connection, never a pooled one, and unlike
		// getConnection() lets driver and connection errors reach the caller.
		Map hmConn = FrameworkConstant.getHmConn();
		Connection c = null;
		if ( hmConn == null )
		{
			logger.error("出现了异常错误（静态变量为空），请重启应用服务器。");
		}
		else
		{
			Set keys = hmConn.keySet();
			Iterator iterator = keys.iterator();
			ConnPo cp = null;
			while ( iterator.hasNext() )
			{
				Object key = iterator.next();
				cp = (ConnPo)hmConn.get(key);
				String isDef = cp.getIsDef();
				if ( isDef != null && isDef.equalsIgnoreCase("true") )
				{
					break;
				}
			}
			// Only loads the driver class; no instance is created here.
			Class.forName(cp.getClassName());
			Properties props = new Properties();  
	        props.put("user", cp.getUser());  
	        props.put("password", cp.getPassword());  
	        // 增加这个参数，能够保留数据库的表列的注释（主要是Oracle数据库需要）  
	        props.put("remarksReporting","true");  
	        c = DriverManager.getConnection(cp.getConnStr(),props);
		}
		return c;
	}
	
	/**
	 * 关闭通过DBConn获取得来的connection。
	 */
	public static void closeConnection(Connection conn)
	{
		// Any failure, including a null argument, is printed to standard error and swallowed.
		try
		{
			logger.debug("关闭了一个数据库连接...");
			conn.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
//****************************************************************
	//数据库常量
	/**Sybase数据库*/
	public static final int DBTYPE_SYBASE = 0;
	/**Oracle数据库*/
	public static final int DBTYPE_ORACLE = 1;
	/**MS Sql Server数据库*/
	public static final int DBTYPE_MSSQL = 2;
	/**MySQL数据库*/
	public static final int DBTYPE_MYSQL = 3;
	/**SQLite数据库*/
	public static final int DBTYPE_SQLITE = 4;
	/**PostgreSQL数据库*/
	public static final int DBTYPE_POSTGRES = 5;
	/**MongoDB数据库*/
	public static final int DBTYPE_MONGODB = 6;
}
