/*
 * Takes a connection from DBConn, turns off auto-commit and stores it in the ActionContext, so
 * later statements share one transaction until a commit or rollback action ends it. A null
 * connection or any exception sets the error message and returns 0.
 */
package com.telrabex.frameext.simpledb.action;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

import java.sql.Connection;

public class BeginTrans extends BlankActionImp {

	private static final String DB_CONNECT_ERROR = "连接数据库失败，请咨询系统管理员！";

	@Override
	protected int performExecute(ActionContext ac) {

		Connection conn = DBConn.getConnection();

		if (conn == null) {
			ac.setErrorContext(DB_CONNECT_ERROR);
			ac.setStringValue("MESSAGE", DB_CONNECT_ERROR);
			return 0;
		}

		try {
			// Runs before the connection is handed to the context, so nothing can use it while it
			// is still auto-committing.
			conn.setAutoCommit(false);
			ac.setConection(conn);
			DebugSybaseLog.sybaseBeginLog(ac, conn);
			return 1;
		} catch (Exception e) {
			ac.setErrorContext(DB_CONNECT_ERROR);
			ac.setStringValue("MESSAGE", DB_CONNECT_ERROR);
			return 0;
		}

	}

}
