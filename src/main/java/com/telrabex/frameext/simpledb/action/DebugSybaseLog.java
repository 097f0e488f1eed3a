/*
 * When the framework's Sybase SPID debug flag is on and the JDBC URL starts with jdbc:sybase:Tds,
 * records each connection's server process id in a shared framework map. sybaseBeginLog stores it
 * with the request's action parameter. sybaseEndLog removes it, so the map lists sessions that
 * have begun but not ended. The begin and end actions call these after storing and before closing
 * the connection.
 */
package com.telrabex.frameext.simpledb.action;

import com.telrabex.frameext.simpledb.DBOperate;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.sql.Connection;

public class DebugSybaseLog {

	private static Logger logger = LogService.newInstance().getLogger(
			DebugSybaseLog.class);

	public static void sybaseBeginLog(ActionContext ac, Connection conn)
			throws Exception {
		if (FrameworkConstant.isDebugSybaseSPID()
				&& conn.getMetaData().getURL().startsWith("jdbc:sybase:Tds")) {
			// select @@spid returns the server process id of this connection's session, which
			// becomes the map key.
			String spid = String.valueOf(DBOperate.selectOneFieldValue(conn,
					"select @@spid"));
			logger.debug("[Sybase SPID:] " + spid + ", 开始action="
					+ ac.getHttpRequest().getParameter("action"));
			FrameworkConstant.getHmDbConnSpid().put(
					spid,
					"开始action="
							+ ac.getHttpRequest().getParameter("action"));
		}
	}

	public static void sybaseEndLog(Connection conn) throws Exception {
		if (FrameworkConstant.isDebugSybaseSPID()
				&& conn.getMetaData().getURL().startsWith("jdbc:sybase:Tds")) {
			String spid = String.valueOf(DBOperate.selectOneFieldValue(conn,
					"select @@spid"));
			logger.debug("[Sybase SPID:] " + spid);
			FrameworkConstant.getHmDbConnSpid().remove(spid);
		}
	}
}
