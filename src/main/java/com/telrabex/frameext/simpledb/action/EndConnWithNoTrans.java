/*
 * Closes the connection held by the ActionContext without committing or rolling back, after
 * removing its Sybase debug entry. Returns 0 when there is no connection or when the close steps
 * throw, logging the exception.
 */
package com.telrabex.frameext.simpledb.action;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.sql.Connection;

public class EndConnWithNoTrans extends BlankActionImp {

	private static Logger logger = LogService.newInstance().getLogger(
			EndConnWithNoTrans.class);

	@Override
	protected int performExecute(ActionContext ac) {

		Connection conn = ac.getConnection();

		if (conn == null) {
			return 0;
		}

		try {

			if (conn != null) {
				// Runs before the close because it queries through this connection.
				DebugSybaseLog.sybaseEndLog(conn);
				DBConn.closeConnection(conn);
				logger.debug(" --> connection commit");
			}

			return 1;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}

	}

}
