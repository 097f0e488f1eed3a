package com.telrabex.frameext.simpledb.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.frameext.simpledb.DBOperate;
import com.telrabex.frameext.simpledb.PagingTest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.junit.Test;

/**
 * The Oracle and Sybase JdbcPage styles fed MariaDB result sets shaped as their paging
 * SQL returns them (ROWNUM: the page's rows; set rowcount: the rows up to the page's end).
 */
public class JdbcPageTest {

	@Test
	public void oracleAndSybaseStyles() throws Exception {
		Connection c = PagingTest.seed();
		try {
			Statement st = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			JdbcPage p = new JdbcPage(st.executeQuery("select id, name from db_page where id between 21 and 23 order by id"), 23, 3, 10, DBConn.DBTYPE_ORACLE);
			assertTrue(p.getThisPageElements() instanceof OracleCachedRowSet);
			assertEquals(Arrays.asList(21, 22, 23), PagingTest.ids(p.getThisPageList()));
			assertTrue(p.isLastPage());

			p = new JdbcPage(st.executeQuery("select id, name from db_page order by id limit 20"), 23, 2, 5, DBConn.DBTYPE_SYBASE);
			assertEquals(Arrays.asList(6, 7, 8, 9, 10), PagingTest.ids(p.getThisPageList()));
			assertEquals(5, p.getLastPageNumber());
			assertEquals(10, p.getThisPageLastElementNumber());

			// Past the end: the page number is clamped to the last page.
			p = new JdbcPage(st.executeQuery("select id from db_page where id > 20 order by id"), 23, 7, 10, DBConn.DBTYPE_ORACLE);
			assertEquals(3, p.getThisPageNumber());
			assertEquals(3, p.getThisPageList().size());
			p = new JdbcPage(st.executeQuery("select id, name from db_page order by id"), 23, Integer.MAX_VALUE, 10, DBConn.DBTYPE_SYBASE);
			assertEquals(Arrays.asList(21, 22, 23), PagingTest.ids(p.getThisPageList()));

			// Other styles keep no rows; no rows at all give no page.
			assertNull(new JdbcPage(st.executeQuery("select id from db_page"), 23, 1, 10, DBConn.DBTYPE_MSSQL).getThisPageList());
			assertNull(DBOperate.sybaseSelect2JdbcPage(c, PagingTest.SQL, 1, 10, 0));
			assertNull(DBOperate.oracleSelect2JdbcPage(c, PagingTest.SQL, 1, 10, 0));
			st.close();
		} finally {
			DBConn.closeConnection(c);
		}
	}
}
