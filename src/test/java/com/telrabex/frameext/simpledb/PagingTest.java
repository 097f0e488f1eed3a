/*
 * Tests paging over the 23 rows that seed() writes to db_page, through DBDYDao, DBOperate and
 * PagerUtil. seed, ids and SQL are public so other test classes can reuse the same data. With 10
 * rows per page there are pages 1 to 3, the last holding 21 to 23. Past-end page numbers are
 * clamped to the last page by select2JdbcPage but reset to page 1 by mysqlSelect2JdbcPage. An
 * empty result gives a page with a null list, and a failed query gives no page at all. The last
 * test checks the count and paging SQL that PagerUtil builds as text.
 */
package com.telrabex.frameext.simpledb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrabex.frameext.simpledb.page.JdbcPage;
import com.telrabex.framework.exception.FrameworkSQLException;
import com.telrabex.test.ExampleApp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Paging 23 MariaDB rows through DBDYDao/DBOperate and PagerUtil. */
public class PagingTest {
	/**
	 * Ordering by id makes each page's contents fixed, which the range checks depend on.
	 */
	public static final String SQL = "select id, name from db_page order by id";
	private static Connection c;

	/** db_page with rows 1..23, grp = id % 3; shared with the JdbcPage and FastJsonUtil tests. */
	public static Connection seed() throws Exception {
		ExampleApp.start();
		Connection c = DBConn.getConnection();
		// The table is emptied and refilled on every call, so callers always start from the same
		// 23 rows.
		DBOperate.execute(c, "create table if not exists db_page (id int primary key, grp int, name varchar(20))");
		DBOperate.execute(c, "delete from db_page");
		PreparedStatement ps = c.prepareStatement("insert into db_page values (?, ?, ?)");
		for (int i = 1; i <= 23; i++) {
			ps.setInt(1, i);
			// grp = id % 3 puts 8 ids in group 1 (1, 4, ..., 22) and gives 3 groups in all, the
			// counts expected in countAndPagingSql.
			ps.setInt(2, i % 3);
			ps.setString(3, "n" + i);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		return c;
	}

	/** The ID values of a page's rows. */
	public static List<Object> ids(List rows) {
		List<Object> ids = new ArrayList<Object>();
		for (Object po : rows) {
			// The column key is upper case, whatever case the SQL used.
			ids.add(((DBDYPO) po).get("ID"));
		}
		return ids;
	}

	private static List<Object> range(int from, int to) {
		List<Object> ids = new ArrayList<Object>();
		// Both ends are included: range(21, 23) is [21, 22, 23].
		for (int i = from; i <= to; i++) {
			ids.add(i);
		}
		return ids;
	}

	@BeforeClass
	public static void start() throws Exception {
		c = seed();
	}

	@AfterClass
	public static void close() {
		DBConn.closeConnection(c);
	}

	@Test
	public void pagesOfAQuery() {
		JdbcPage p = DBDYDao.select2JdbcPage(c, SQL, 3, 10);
		assertEquals(range(21, 23), ids(p.getThisPageList()));
		assertEquals(23, p.getTotalNumberOfElements());
		// 23 rows at 10 per page round up to 3 pages.
		assertEquals(3, p.getLastPageNumber());
		assertTrue(p.isLastPage() && p.hasPreviousPage() && !p.hasNextPage() && !p.isFirstPage());
		assertEquals(2, p.getPreviousPageNumber());
		// getNextPageNumber gives page + 1 (4) even on the last page, so hasNextPage is what tells
		// whether a next page exists.
		assertEquals(4, p.getNextPageNumber());
		assertEquals(21, p.getThisPageFirstElementNumber());
		assertEquals(23, p.getThisPageLastElementNumber());

		p = DBOperate.select2JdbcPage(c, SQL, 2, 10, DBConn.getConnectionType(true));
		assertEquals(range(11, 20), ids(p.getThisPageList()));
		assertEquals(23, p.getTotalNumberOfElements());
		assertTrue(p.hasNextPage() && p.hasPreviousPage());

		for (int page = 1; page <= 3; page++) {
			p = DBDYDao.mysqlSelect2JdbcPage(c, SQL, page, 10);
			assertEquals(page, p.getThisPageNumber());
			// Page 3 gives range(21, min(30, 23)), that is 21 to 23.
			assertEquals(range(page * 10 - 9, Math.min(page * 10, 23)), ids(p.getThisPageList()));
			assertEquals(page == 1, p.isFirstPage());
		}
	}

	@Test
	public void pageNumbersPastTheEndAndEmptyResults() {
		JdbcPage p = DBDYDao.select2JdbcPage(c, SQL, 9, 10);
		// Page 9 is past the end and is clamped to the last page, 3; Integer.MAX_VALUE lands there
		// too.
		assertEquals(3, p.getThisPageNumber());
		assertEquals(range(21, 23), ids(p.getThisPageList()));
		assertEquals(3, DBDYDao.select2JdbcPage(c, SQL, Integer.MAX_VALUE, 10).getThisPageNumber());
		// Page 0 is treated as page 1, so with 5 per page it gives rows 1 to 5.
		assertEquals(range(1, 5), ids(DBDYDao.select2JdbcPage(c, SQL, 0, 5).getThisPageList()));
		// mysqlSelect2JdbcPage goes back to page 1 instead.
		p = DBDYDao.mysqlSelect2JdbcPage(c, SQL, 9, 10);
		assertEquals(1, p.getThisPageNumber());
		assertEquals(range(1, 10), ids(p.getThisPageList()));
		assertEquals(range(1, 10), ids(DBDYDao.mysqlSelect2JdbcPage(c, SQL, -1, 10).getThisPageList()));

		String none = "select id from db_page where id > 99";
		p = DBDYDao.select2JdbcPage(c, none, 1, 10);
		assertEquals(0, p.getTotalNumberOfElements());
		// An empty result gives a null list, not an empty one, so callers must check for null
		// before iterating.
		assertNull(p.getThisPageList());
		p = DBDYDao.mysqlSelect2JdbcPage(c, none, 1, 10);
		assertEquals(0, p.getTotalNumberOfElements());
		// Zero rows give 0 pages, not 1.
		assertEquals(0, p.getLastPageNumber());
		assertNull(p.getThisPageList());
		// A query that fails gives a null page from both methods.
		assertNull(DBDYDao.mysqlSelect2JdbcPage(c, "select id from db_missing_table", 1, 10));
		assertNull(DBDYDao.select2JdbcPage(c, "select id from db_missing_table", 1, 10));
	}

	@Test
	public void countAndPagingSql() throws Exception {
		// The select list is replaced by count(*) as total, and the rest of the statement is kept
		// from FROM on.
		assertEquals("select count(*) as total from  db_page where grp = 1",
				PagerUtil.getCountSql("select id, name from db_page where grp = 1"));
		// A GROUP BY query is wrapped as a derived table named TMP__COUNT, with its ORDER BY
		// dropped, so the count is of groups (3) rather than rows.
		assertEquals("select count(*) as total from ( select grp, count(*) n from db_page group by grp  ) TMP__COUNT",
				PagerUtil.getCountSql("select grp, count(*) n from db_page group by grp order by grp"));
		String[] sqls = { "select id, name from db_page where grp = 1", "select id from db_page where grp = 1 order by id desc",
				"select grp, count(*) n from db_page group by grp", "select grp, count(*) n from db_page group by grp order by grp",
				"SELECT DISTINCT grp FROM db_page", "select id, (select max(id) from db_page) m from db_page where id < 5" };
		// These are the expected counts for each query: 8 rows in grp 1, 3 groups, 3 distinct
		// values, and 4 ids below 5 despite the subquery in the select list.
		long[] counts = { 8, 8, 3, 3, 3, 4 };
		for (int i = 0; i < sqls.length; i++) {
			Object n = DBOperate.selectOneFieldValue(c, PagerUtil.getCountSql(sqls[i]));
			assertEquals(sqls[i], counts[i], ((Number) n).longValue());
		}
		// Both a DELETE and a statement that starts with WITH are refused with
		// FrameworkSQLException.
		for (String notSelect : new String[] { "delete from db_page", "with t as (select 1) select * from t" }) {
			try {
				PagerUtil.getCountSql(notSelect);
				fail(notSelect);
			} catch (FrameworkSQLException e) {
				// expected
			}
		}

		// The MySQL offset is (page - 1) * size, so page 3 at 10 per page gives limit 20,10.
		assertEquals(SQL + " limit 20,10", PagerUtil.mysqlPagingSql(SQL, 3, 10));
		// The Oracle form keeps rownum up to page * size (30), then rows numbered from 21.
		assertEquals("select t.* from (select rownum rnm, pz.* from (" + SQL + " ) pz  where rownum <= 30) t where t.rnm >= 21",
				PagerUtil.oraclePagingSql(SQL, 3, 10));
	}
}
