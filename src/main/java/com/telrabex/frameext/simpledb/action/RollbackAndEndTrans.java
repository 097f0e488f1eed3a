package com.telrabex.frameext.simpledb.action;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

import java.sql.Connection;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RollbackAndEndTrans extends BlankActionImp {

	private static Logger logger = LogManager.getLogger(RollbackAndEndTrans.class.getName());

	@Override
	protected int performExecute(ActionContext ac) {

		// Unlike the other end actions, a missing connection still returns 1. Any failure is
		// logged, closes the connection and returns 0.
		Connection conn = ac.getConnection();
		try {

			if (conn != null) {

				DebugSybaseLog.sybaseEndLog(conn);
				conn.rollback();
				DBConn.closeConnection(conn);
				logger.debug(" --> connection rollback");
			}

			return 1;
		} catch (Exception e) {
			logger.error(" --> connection rollback failed", e);
			DBConn.closeConnection(conn);
			return 0;
		}

	}

}
