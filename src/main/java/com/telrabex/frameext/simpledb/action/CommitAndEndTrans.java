package com.telrabex.frameext.simpledb.action;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.sql.Connection;

public class CommitAndEndTrans extends BlankActionImp {

	private static Logger logger = LogService.newInstance().getLogger(
			CommitAndEndTrans.class);

	@Override
	protected int performExecute(ActionContext ac) {

		Connection conn = ac.getConnection();

		if (conn == null) {
			return 0;
		}

		try {

			if (conn != null) {
				// Runs before commit and close because it queries through this connection. If
				// commit throws, the transaction is rolled back and the connection closed below.
				DebugSybaseLog.sybaseEndLog(conn);
				conn.commit();
				DBConn.closeConnection(conn);
				logger.debug(" --> connection commit");
			}

			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			DBConn.closeConnection(conn);
			return 0;
		}

	}

}
