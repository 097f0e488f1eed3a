/*
 * Runs each action through a fixed pipeline: optional Sybase connection bookkeeping, then
 * verifyParameters, verifyRools, performExecute and, for Hibernate transactions, a session flush.
 * A stage that throws returns 0. It either sets an error context on the ActionContext or passes
 * the exception to the subclass's doException. Subclasses must supply performExecute and
 * doException and may override the two verify hooks, which return 1 by default.
 * setRequestToActionContext copies HTTP request parameters into the context.
 */
package com.telrabex.framework.actions;

import com.telrabex.frameext.simpledb.DBOperate;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;
import com.telrabex.framework.service.MessageService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * 操作实现<BR>
 */
public abstract class ActionImp implements Action
{

	/**
	 * 执行操作：参数验证、规则验证、执行程序逻辑。<BR>
	 * 
	 * @param ac
	 *            上下文
	 * @return 整型值 int:0 执行失败、1 执行成功
	 */
	public final int execute(ActionContext ac)
	{
		 
		// Without a connection the spid bookkeeping is skipped and the pipeline still runs.
		Connection con=ac.getConnection();
		if(con!=null)
		{ 
			try
			{
				// 调试Sybase时记录连接的spid与使用它的action
				if (FrameworkConstant.isDebugSybaseSPID()
						&& con.getMetaData().getURL()
								.startsWith("jdbc:sybase:Tds"))
				{
					
					String spid = String.valueOf(DBOperate.selectOneFieldValue(con, "select @@spid"));
					String hm_spid = FrameworkConstant
							.getHmDbConnSpid().get(spid);
					// Appends the text of toString() before the first '@' to the list kept for
					// this spid; the first time the map has no entry, so the value starts with
					// "null,", for example "null,com.x.SaveAction".
					FrameworkConstant.getHmDbConnSpid().put(
							spid,
							hm_spid + "," + this.toString().split("@")[0]);
					
				}
			}
			catch (SQLException ex)
			{
				 
			}
		}
		// SQL failures in the block above are swallowed, so the action runs even if the spid
		// lookup fails.
		int i_result = 0;

		try
		{
			i_result = verifyParameters(ac);
		}
		catch (Exception ex)
		{
			logger.debug("verifyParameters 验证参数异常", ex);
			ac.setErrorContext("FRAMEWORK-ERROR-00001",
					MessageService.getMessage("FRAMEWORK-ERROR-00001"),
					ex);
			return 0;
		}
		// Any value other than 1 stops here and returns 0 without touching the error context.
		if (i_result != 1)
		{
			return 0;
		}
		// 规则引擎处理开始
		try
		{
			i_result = verifyRools(ac);
		}
		catch (Exception ex)
		{
			logger.debug("verifyRools 规则引擎执行异常", ex);
			ac.setErrorContext("FRAMEWORK-ERROR-00002", "规则引擎执行异常",
					ex);
			return 0;
		}
		// 规则引擎处理结束
		if (i_result == 1)
		{
			try
			{
				i_result = performExecute(ac);
			}
			catch (Exception ex)
			{
				i_result = 0;
				logger.error(ex.getMessage(), ex);
				// When the cause's text contains "ORA-00001", the framework code
				// FRAMEWORK-ERROR-DB-0001 is set and doException is skipped. Otherwise doException
				// handles the failure, and an error thrown inside it is only logged.
				if (ex.getCause() != null
						&& ex.getCause().toString().indexOf(
								"ORA-00001") > -1)
				{
					ac.setErrorContext(
							"FRAMEWORK-ERROR-DB-0001",
							MessageService
									.getMessage("FRAMEWORK-ERROR-DB-0001"),
							ex);
					return 0;
				}
				else
				{
					try
					{
						doException(ac, ex);
					}
					catch (Exception ex1)
					{
						logger.error("调用doException出错", ex1);
					}
				}
				return i_result;

			}
			// The flush runs whenever performExecute returned without throwing, whatever status it
			// returned. A flush exception is handled the same way as an execution exception, and
			// the method then returns 0.
			try
			{
				switch (FrameworkConstant.getTransactionType())
				{
				case FrameworkConstant.TRANSACTION_TYPE_HIBERNATE:
					// 操作成功时刷新Hibernate会话
					flushHibernateSession(ac);
					break;
				default:
					break;
				}
			}
			catch (Exception ex)
			{
				if (ex.getCause() != null
						&& ex.getCause().toString().indexOf(
								"ORA-00001") > -1)
				{
					ac.setErrorContext(
							"FRAMEWORK-ERROR-DB-0001",
							MessageService
									.getMessage("FRAMEWORK-ERROR-DB-0001"),
							ex);
					return 0;
				}
				else
				{
					try
					{
						doException(ac, ex);
					}
					catch (Exception excep)
					{
						logger.error("调用doException出错", excep);
					}
				}
				return 0;
			}
		}
		return i_result;
	}

	/**
	 * 规则引擎定制业务规则<\BR>
	 * 
	 * @return 1 验证成功
	 */
	protected int verifyRools(ActionContext ac) throws Exception
	{
		return 1;
	}

	/**
	 * 验证页面所传的参数的合法性<BR>
	 * 
	 * @return return1 验证成功
	 */
	protected int verifyParameters(ActionContext Ac) throws Exception
	{
		return 1;
	}

	/**
	 * 判断字符串 是否空 空则返回true<BR>
	 * 
	 * @param String
	 *            检查给定的字符串<BR>
	 * @return 空则返回true
	 */
	protected boolean StringIsNullOrEmpty(String as_value)
	{
		if (as_value == null || as_value.equals(""))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 执行程序逻辑<BR>
	 * 
	 * @param Ac
	 *            上下文
	 * @return 操作执行的状态，0：失败，1：成功
	 */
	protected abstract int performExecute(ActionContext ac) throws Exception;

	/**
	 * Assumes ac.getSession() is non-null whenever the transaction type is Hibernate.
	 */
	private void flushHibernateSession(ActionContext ac)
	{
		logger.debug("******flush");
		ac.getSession().flush();
	}

	/**
	 *         处理异常<BR>
	 */
	protected abstract void doException(ActionContext ac, Exception Ex);

	protected HashMap<String, String> operateLog = new HashMap<String, String>();

	/**
	 * The logger is named after ActionImp, not the subclass, so all subclasses log under one name.
	 */
	protected com.telrabex.framework.log.Logger logger = LogService.newInstance()
			.getLogger(ActionImp.class.getName());

	/**
	 * A parameter with one value is stored as a String and one with several is stored as the
	 * String[]. For ?a=1&b=2&b=3 this gives a = "1" and b = {"2","3"}. Parameters whose values are
	 * null are skipped.
	 */
	protected void setRequestToActionContext(ActionContext ac)
	{
		String name = null;
		Enumeration<String> e = ac.getHttpRequest().getParameterNames();
		String[] sarry_paramValues = null;
		while (e.hasMoreElements())
		{
			name = e.nextElement();
			sarry_paramValues = ac.getHttpRequest().getParameterValues(name);
			if (sarry_paramValues != null)
			{

				if (1 == sarry_paramValues.length)
				{
					ac.setStringValue(name, sarry_paramValues[0]);
				}
				else
				{
					ac.setObjValue(name, sarry_paramValues);
				}
			}
		}
	}
}
