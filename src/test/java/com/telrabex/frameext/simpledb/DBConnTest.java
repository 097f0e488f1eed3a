/*
 * Tests DBConn against the two connection entries registered by the example config:
 * SimpledbService, which connects directly, and SimpledbPool, which borrows from a Druid pool. The
 * first test covers the static getters (default, named, transactional, report), the type lookups,
 * and the instance API openconn/execute/update/query/closedb, including how auto-commit decides
 * what update() commits. The second test checks that failures give null or 0 instead of throwing.
 * It changes shared state (a map entry and the static connection string) and puts both back before
 * it ends.
 */
package com.telrabex.frameext.simpledb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.telrabex.frameext.dbpool.DruidDataSourceManage;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The connections the example config's SimpledbService elements register, through DBConn. */
public class DBConnTest {

	@BeforeClass
	public static void start() throws Exception {
		ExampleApp.start();
	}

	@Test
	public void connectionsFromTheExampleConfig() throws Exception {
		// This is the shared registry of connection entries, keyed by element id;
		// failuresGiveNullOrZero adds an entry to it and removes it again.
		Map hm = FrameworkConstant.getHmConn();
		assertFalse(((ConnPo) hm.get("SimpledbService")).isUseDBPool());
		assertTrue(((ConnPo) hm.get("SimpledbPool")).isUseDBPool());

		Connection c = DBConn.getConnection();
		assertFalse(c instanceof DruidPooledConnection);
		assertTrue(c.getAutoCommit());
		DBConn.closeConnection(c);
		// For a direct connection, closeConnection really closes it.
		assertTrue(c.isClosed());

		DruidDataSource ds = (DruidDataSource) DruidDataSourceManage.getDataSource("SimpledbPool");
		c = DBConn.getConnection("SimpledbPool");
		assertTrue(c instanceof DruidPooledConnection);
		// The active count goes from 1 to 0, which shows that closeConnection returns a pooled
		// connection to the pool.
		assertEquals(1, ds.getActiveCount());
		DBConn.closeConnection(c);
		assertEquals(0, ds.getActiveCount());

		for (String id : new String[] { "SimpledbService", "SimpledbPool" }) {
			c = DBConn.getTransConnection(id);
			// Both kinds of entry give transactional connections with auto-commit off.
			assertFalse(c.getAutoCommit());
			DBConn.closeConnection(c);
		}
		c = DBConn.getRemarkReportConnection();
		assertEquals("1", String.valueOf(DBOperate.selectOneFieldValue(c, "select 1")));
		DBConn.closeConnection(c);

		assertEquals("mysql", DBConn.getConnectionType());
		// With true, the type is given as the DBTYPE code; without it, as the string "mysql".
		assertEquals(DBConn.DBTYPE_MYSQL, DBConn.getConnectionType(true));
		assertEquals("mysql", DBConn.getConnectionType("SimpledbPool"));
		assertEquals(DBConn.DBTYPE_MYSQL, DBConn.getConnectionType("SimpledbPool", true));

		DBConn db = new DBConn();
		assertEquals(1, db.openconn());
		// execute returns 1 for any statement that succeeds, including DDL and a delete that
		// removes no rows.
		assertEquals(1, db.execute("create table if not exists db_conn (id int primary key, name varchar(20))"));
		assertEquals(1, db.execute("delete from db_conn"));
		// With auto-commit off, execute() leaves its insert pending and update() commits both.
		db.prepareStatement("select 1").getConnection().setAutoCommit(false);
		assertEquals(1, db.execute("insert into db_conn values (1, 'one')"));
		// rows() uses a separate connection, so it sees only committed rows: 0 while the insert is
		// still pending.
		assertEquals(0, rows());
		// The count rises from 0 to 2 because update() commits both inserts.
		assertEquals(1, db.update("insert into db_conn values (2, 'two')"));
		assertEquals(2, rows());
		// The result set comes from the instance's connection, so it must be read before closedb.
		ResultSet rs = db.query("select name from db_conn where id = 1");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
		// With auto-commit on, as openconn() leaves it, update() applies the statement and reports it.
		db.prepareStatement("select 1").getConnection().setAutoCommit(true);
		assertEquals(1, db.update("insert into db_conn values (3, 'three')"));
		assertEquals(3, rows());
		db.closedb();
	}

	private static long rows() {
		Connection c = DBConn.getConnection();
		try {
			// count(*) is cast to Number because the JDBC type of the count can vary by driver.
			return ((Number) DBOperate.selectOneFieldValue(c, "select count(*) from db_conn")).longValue();
		} finally {
			DBConn.closeConnection(c);
		}
	}

	@Test
	public void failuresGiveNullOrZero() throws Exception {
		ConnPo good = (ConnPo) FrameworkConstant.getHmConn().get("SimpledbService");
		// An id with no entry gives null rather than an exception.
		assertNull(DBConn.getConnection("db_unknown"));

		// A pooled entry whose pool is missing falls back to a direct connection.
		ConnPo cp = new ConnPo();
		// The copy has good driver, URL and credentials, so only the missing pool for db_nopool
		// can matter.
		cp.setClassName(good.getClassName());
		cp.setConnStr(good.getConnStr());
		cp.setUser(good.getUser());
		cp.setPassword(good.getPassword());
		cp.setUseDBPool(true);
		FrameworkConstant.getHmConn().put("db_nopool", cp);
		Connection c = DBConn.getConnection("db_nopool");
		assertFalse(c instanceof DruidPooledConnection);
		DBConn.closeConnection(c);

		// Nothing listens on port 1, so both the direct fallback and the transactional path fail
		// and return null.
		cp.setConnStr("jdbc:mysql://127.0.0.1:1/test");
		assertNull(DBConn.getConnection("db_nopool"));
		assertNull(DBConn.getTransConnection("db_nopool"));
		// Removing the entry keeps the shared registry as the config left it for other tests.
		FrameworkConstant.getHmConn().remove("db_nopool");

		DBConn db = new DBConn();
		assertEquals(1, db.openconn());
		// SQL errors give null from query and 0 from update and execute.
		assertNull(db.query("select * from db_missing_table"));
		assertEquals(0, db.update("update db_missing_table set id = 1"));
		assertEquals(0, db.execute("drop table db_missing_table"));
		db.closedb();
		String url = DBConn.getsConnStr();
		// The connection string is static and shared by every DBConn, so it is restored in finally
		// even if the assertion fails.
		DBConn.setsConnStr("jdbc:mysql://127.0.0.1:1/test");
		try {
			assertEquals(0, new DBConn().openconn());
		} finally {
			DBConn.setsConnStr(url);
		}
	}
}
