/*
 * Takes a connection from DBConn and stores it in the ActionContext with auto-commit left as the
 * driver sets it. Returns 1 on success. On failure it puts the error text into the context's error
 * and its MESSAGE value and returns 0.
 */
package com.telrabex.frameext.simpledb.action;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

import java.sql.Connection;

public class BeginConnWithNoTrans extends BlankActionImp {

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
			ac.setConection(conn);
			// The debug log can query through conn, so a failure there also returns 0 even though
			// the connection is already in the context.
			DebugSybaseLog.sybaseBeginLog(ac, conn);
			return 1;
		} catch (Exception e) {
			ac.setErrorContext(DB_CONNECT_ERROR);
			ac.setStringValue("MESSAGE", DB_CONNECT_ERROR);
			return 0;
		}

	}

}
