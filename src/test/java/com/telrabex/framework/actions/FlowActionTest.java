package com.telrabex.framework.actions;

import static org.junit.Assert.assertEquals;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.test.ExampleApp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The steps of flowsteps (A to D, each returning the number sent under its letter) follow
 * their routes; flowtrans writes on a transaction that ends by commit or rollback.
 */
public class FlowActionTest {

	private static void page(String query, String expected) throws Exception {
		ExampleApp.page("HttpChannel?action=" + query, null, expected);
	}

	@Test
	public void stepsFollowTheirRoutes() throws Exception {
		// next to B, B's onOtherDo jumps to the last step D, which ends the flow
		page("flowsteps", "trail=abd failed= ");
		page("flowsteps&a=2", "trail=acd failed= ");
		page("flowsteps&a=3", "trail=a failed= ");
		// B's isresult 5 outlives D's 1 and picks the redirect
		assertEquals(302, ExampleApp.get("HttpChannel?action=flowsteps&b=5", null).status);
	}

	@Test
	public void errorRouteRunsTheErrorAction() throws Exception {
		page("flowsteps&a=0", "trail=a! failed=example.flow.Trail$A ");
		page("flowsteps&a=2&c=9", "trail=ac! failed=example.flow.Trail$C ");
	}

	private static int rows(Connection conn, String note) throws Exception {
		PreparedStatement ps = conn.prepareStatement("select count(*) from flow_work where note = ?");
		ps.setString(1, note);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int n = rs.getInt(1);
		ps.close();
		return n;
	}

	@Test
	public void transactionCommitsOnSuccessAndRollsBackOnFailure() throws Exception {
		ExampleApp.loadSql("flow.sql");
		Connection conn = DBConn.getConnection();
		try {
			String kept = "kept" + System.nanoTime();
			String dropped = "dropped" + System.nanoTime();
			page("flowtrans&note=" + kept, "trail=");
			page("flowtrans&amount=0&note=" + dropped, "trail=");
			assertEquals(1, rows(conn, kept));
			assertEquals(0, rows(conn, dropped));
		} finally {
			DBConn.closeConnection(conn);
		}
	}
}
