/*
 * Drives the dbSaveCommit, dbSaveRollback and dbSaveNoTrans actions through the HTTP channel and
 * counts the rows each leaves in db_tx. It then runs the end-of-transaction steps directly, on an
 * empty context or on a connection still in auto-commit. The table is loaded and emptied once
 * before any test, so every id starts at zero rows. Each test writes its own ids (1 to 3, then 4),
 * so the order the tests run in does not change the counts.
 */
package com.telrabex.frameext.simpledb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.simpledb.ConnPo;
import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.frameext.simpledb.DBOperate;
import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/** The transaction steps in the example's db-actions.xml flows, over HTTP. */
public class TransStepsTest {

	@BeforeClass
	public static void table() throws Exception {
		ExampleApp.loadSql("db.sql");
		Connection c = DBConn.getConnection();
		// Emptying db_tx here keeps a re-run from finding rows from an earlier run, since ids 1
		// and 3 are each expected exactly once.
		DBOperate.execute(c, "delete from db_tx");
		DBConn.closeConnection(c);
	}

	/**
	 * Counts the rows with this id on a fresh connection, closed in finally even when the query
	 * fails; the id is concatenated into the SQL and is only ever a test constant here.
	 */
	private static long rows(int id) {
		Connection c = DBConn.getConnection();
		try {
			// The count comes back as some Number subtype, so it is widened with longValue to
			// compare against long literals.
			return ((Number) DBOperate.selectOneFieldValue(c, "select count(*) from db_tx where id = " + id)).longValue();
		} finally {
			DBConn.closeConnection(c);
		}
	}

	@Test
	public void commitKeepsRollbackDropsNoTransKeeps() throws Exception {
		ExampleApp.Response r = ExampleApp.get("HttpChannel?action=dbSaveCommit&ID=1&NAME=kept", null);
		assertTrue(r.body, r.body.contains("<p>Saved.</p>"));
		assertEquals(1, rows(1));

		r = ExampleApp.get("HttpChannel?action=dbSaveRollback&ID=2&NAME=dropped", null);
		assertTrue(r.body, r.body.contains("<p>Saved.</p>"));
		// The page shows the same success text as the commit flow, yet no row remains, so the text
		// alone cannot tell commit from rollback.
		assertEquals(0, rows(2));

		r = ExampleApp.get("HttpChannel?action=dbSaveNoTrans&ID=3&NAME=auto", null);
		assertTrue(r.body, r.body.contains("<p>Saved.</p>"));
		assertEquals(1, rows(3));
	}

	@Test
	public void failedConnectionSetsMessage() throws Exception {
		ConnPo cp = (ConnPo) FrameworkConstant.getHmConn().get("SimpledbService");
		String url = cp.getConnStr();
		// Port 1 on loopback is expected to refuse, so getting a connection fails; the ConnPo is
		// shared framework state, so it is restored in finally even if an assertion inside fails.
		cp.setConnStr("jdbc:mysql://127.0.0.1:1/test");
		try {
			for (String action : new String[] { "dbSaveCommit", "dbSaveNoTrans" }) {
				ExampleApp.Response r = ExampleApp.get("HttpChannel?action=" + action + "&ID=4&NAME=x", null);
				assertTrue(r.body, r.body.contains("<p>连接数据库失败，请咨询系统管理员！</p>"));
			}
		} finally {
			cp.setConnStr(url);
		}
		// Checked after the URL is restored so rows() can connect; neither action may have written
		// id 4.
		assertEquals(0, rows(4));
	}

	@Test
	public void endStepsWithoutConnection() {
		assertEquals(0, new CommitAndEndTrans().execute(new ActionContext()));
		assertEquals(1, new RollbackAndEndTrans().execute(new ActionContext()));
		assertEquals(0, new EndConnWithNoTrans().execute(new ActionContext()));
	}

	@Test
	public void endStepsCloseWhenCommitOrRollbackFails() throws Exception {
		for (BlankActionImp step : new BlankActionImp[] { new CommitAndEndTrans(), new RollbackAndEndTrans() }) {
			// Connector/J refuses commit and rollback while auto-commit is on.
			Connection c = DBConn.getConnection();
			ActionContext ac = new ActionContext();
			// The connection is still in auto-commit, so the step's commit or rollback throws, yet
			// the step must return 0 and close the connection.
			ac.setConection(c);
			assertEquals(0, step.execute(ac));
			// The simple class name labels which step left the connection open.
			assertTrue(step.getClass().getSimpleName(), c.isClosed());
		}
	}
}
