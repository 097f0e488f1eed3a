/*
 * Routes each HTTP request to a configured action and renders its outcome. The base Channel
 * constructor first calls buildRequestDataContext, which looks the action parameter up in
 * FrameworkConstant.getHmAction() and fills a RequestDataContext from the action's parameter
 * definitions. It then calls buildSessionDataContext, and finally executeTheAction, which runs
 * FlowAction.execute on the same action bean. The return code picks a destination that forwards,
 * redirects or renders a form through FormTransform. printMsg and printErrorMsg are static, so
 * servlets can write output or error pages without a channel instance.
 */
package com.telrabex.framework.channel.http;

import com.telrabex.frameext.form.FormTransform;
import com.telrabex.framework.actions.ActionBean;
import com.telrabex.framework.actions.ActionContextDataBean;
import com.telrabex.framework.actions.ActionDestinationBean;
import com.telrabex.framework.actions.FlowAction;
import com.telrabex.framework.channel.Channel;
import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.context.DataContext;
import com.telrabex.framework.context.RequestDataContext;
import com.telrabex.framework.context.SessionDataContext;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.exception.UserOperationException;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * HttpChannel是一个WEB应用与HTTP客户端通道。
 */
public class HttpChannel extends Channel {
	/**
	 * Context key holding the action name, both on the normal path and in the error contexts built
	 * when validation fails.
	 */
	private static final String FLOW_ACTION = "FlowAction";
	private static Logger logger = LogService.newInstance().getLogger(HttpChannel.class.getName());

	/**
	 * 从request和response构建并初始化此HTTP客户端通道。
	 * @param request 读前端页面提交的信息对象。
	 * @param response 返回给前端页面的信息对象。
	 * @throws Exception 参数初始化失败。
	 */
	public HttpChannel(ServletRequest request, ServletResponse response) throws Exception {
		// All request processing happens inside this constructor; when buildRequestDataContext
		// throws UserOperationException, its error page is already written and no action runs.
		super(request, response);
	}

	/**
	 * Creates a channel without reading or processing any request.
	 */
	public HttpChannel() {
		super();
	}

	/**
	 * 执行主要的逻辑
	 * @param request 读前端页面提交的信息对象。
	 * @param response 返回给前端页面的信息对象。
	 */
	@SuppressWarnings("unchecked")
	public void executeTheAction(ServletRequest request, ServletResponse response, DataContext dc) throws Exception {

		// 从请求中获得action的名字
		String action = request.getParameter("action");

		// The name is trimmed only after this emptiness check, so surrounding spaces don't affect
		// the lookup.
		if (action != null && action.length() > 0) {
			action = action.trim();
			// 从缓存里获得actionBean
			logger.debug("");
			logger.debug(" [action name] " + action);
			Object obj = FrameworkConstant.getHmAction().get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean) obj;

				// dc is the ActionContext built by the Channel constructor, so the action name
				// stored here travels with the context into FlowAction.execute and the casts below
				// succeed.
				dc.setStringValue(FLOW_ACTION, action);
				// 流程封装
				int result = FlowAction.execute(ab, dc);
				logger.debug(" [Flow result] " + result);
				// Only -1 and -2 have their own cases; every other code, including 0 and positive
				// values, goes to the default branch, which matches destinations by code.
				switch (result) {
				default: // 其他返回码
					ActionContext ac = (ActionContext) dc;
					// Exposes the context to forwarded pages as the request attribute
					// ActionContext.
					request.setAttribute("ActionContext", dc);

					ActionDestinationBean adb = null;
					// 对请求的结果进行处理
					List adbList = ab.getActionDestination();
					// Destinations are tried in list order, and the first match with a forward,
					// redirect or form method ends the request; a match with any other method is
					// skipped. For result 3 and destinations with codes "1", "*" and "3", the "*"
					// entry wins because it comes before "3".
					for (Object ob : adbList) {
						adb = (ActionDestinationBean) ob;
						if (adb.getReturnCode().equals("*") || adb.getReturnCode().equals(String.valueOf(result))) {
							if (adb.getMethod().equals("forward")) {
								// 页面跳转处理
								RequestDispatcher rd = request.getRequestDispatcher(adb.getValues());
								// The same request and response are forwarded, so the target page
								// sees the ActionContext attribute set above.
								rd.forward(request, response);
								return;
							} else if (adb.getMethod().equals("redirect")) {

								HttpServletResponse hsResponse = (HttpServletResponse) response;
								hsResponse.sendRedirect(adb.getValues());
								return;
							} else if (adb.getMethod().equals("form")) {
								// 表单展示处理
								String fileName = adb.getValues();
								Map map = ac.getContextMap();
								// 是否是html的展现
								String lsShowHtml = (String) adb.getAttrs().get("showhtml");
								// 是否是只读
								String lsReadonly = (String) adb.getAttrs().get("readonly");
								// A missing or empty readonly attribute falls back to the
								// FORM_IS_READONLY value in the context; the -2 branch below has
								// no such fallback.
								if (lsReadonly == null || lsReadonly.equals("")) {
									lsReadonly = ac.getStringValue("FORM_IS_READONLY");
								}
								// 是否显示必输项（*）
								String lsShowStarSymbol = (String) adb.getAttrs().get("showstarsymbol");
								// The form HTML, built from the template named in the destination
								// and the context map, is written as the whole response.
								printMsg(response,
										new FormTransform().transform(fileName, lsShowHtml, lsReadonly, lsShowStarSymbol, map));
								return;
							}
						}
					}
					// When no destination matches, this branch writes nothing and the servlet only
					// flushes the response.
					break;
				case -1: // 系统逻辑错误
					// Code -1 always ends in the error page or the configured error forward,
					// whatever destinations exist.
					printErrorMsg(request, response, (ActionContext) dc, "执行业务逻辑错误。");
					break;
				// Code -2 considers only destinations whose return code is "error", in list order,
				// handled like the default branch; "*" entries do not match here.
				case -2: // 业务逻辑错误
					ac = (ActionContext) dc;
					request.setAttribute("ActionContext", dc);

					adb = null;
					List adbLi = ab.getActionDestination();
					for (Object ob : adbLi) {
						adb = (ActionDestinationBean) ob;
						if (adb.getReturnCode().equals("error")) {
							if (adb.getMethod().equals("forward")) {
								// 页面跳转处理
								RequestDispatcher rd = request.getRequestDispatcher(adb.getValues());
								rd.forward(request, response);
								return;
							} else if (adb.getMethod().equals("redirect")) {

								HttpServletResponse hsResponse = (HttpServletResponse) response;
								hsResponse.sendRedirect(adb.getValues());
								return;
							} else if (adb.getMethod().equals("form")) {
								// 表单展示处理
								String fileName = adb.getValues();
								Map map = ac.getContextMap();
								// 是否是html的展现
								String lsShowHtml = (String) adb.getAttrs().get("showhtml");
								// 是否是只读
								String lsReadonly = (String) adb.getAttrs().get("readonly");
								// 是否显示必输项（*）
								String lsShowStarSymbol = (String) adb.getAttrs().get("showstarsymbol");
								printMsg(response,
										new FormTransform().transform(fileName, lsShowHtml, lsReadonly, lsShowStarSymbol, map));
								return;
							}
						}
					}
					// Reached when no "error" destination with a forward, redirect or form method
					// exists.
					printErrorMsg(request, response, (ActionContext) dc, "执行业务逻辑错误，没有配置error转向。");
					break;
				}
			} else {
				// 不存在此action
				printErrorMsg(request, response, (ActionContext) dc, "所调用业务逻辑没有找到，请重新登录后再试。");
			}
		} else {
			// 未传递action参数
			printErrorMsg(request, response, (ActionContext) dc, "需要 [action] 参数。");
		}
	}

	/**
	 * 从请求取得参数
	 * @param request 读前端页面提交的信息对象。
	 * @param response 返回给前端页面的信息对象。
	 * @throws UserOperationException
	 * @throws Exception 参数初始化失败。
	 */
	protected RequestDataContext buildRequestDataContext(ServletRequest request, ServletResponse response) throws Exception {
		RequestDataContext rdc = null;

		String action = request.getParameter("action");
		// This action name gets its own message pointing to an expired session; the error page is
		// written before the exception, so the client has output even though construction then
		// stops.
		if (action != null && action.equals("KDA_Action_Not_Found")) {
			ActionContext ac = new ActionContext(request);
			ac.setStringValue(FLOW_ACTION, action);
			ac.setStringValue("RunErrorAction", "");
			printErrorMsg(request, response, ac, "可能因Session登录信息失效引起业务逻辑解密失败，请重新登录后再试。");
			throw new UserOperationException("不存在此action：" + action);
		}

		// 事先检查FlowAction参数
		if (StringUtils.isNotEmpty(action)) {
			action = action.trim();
			// 从缓存里获得actionBean
			Object obj = FrameworkConstant.getHmAction().get(action);
			if (obj != null) {
				ActionBean ab = (ActionBean) obj;
				// 参数名字
				String paraName = null;
				// 参数类型
				String paraType = null;

				// ActionContextDataBean
				ActionContextDataBean acdb = null;
				// 获取actionBean中的参数对象列表
				List paraList = ab.getActionContextData();

				String[] paraValues = null;
				// 新建组合请求经历对象
				rdc = new RequestDataContext((HttpServletRequest) request);

				// Each parameter definition of the action becomes one entry in the context, keyed
				// by its name.
				for (Object o : paraList) {
					// Values are set on the clone() result, not on the bean held in the action's
					// definition list.
					acdb = ((ActionContextDataBean) o).clone();
					paraName = acdb.getName();
					paraType = acdb.getType();
					// The type is compared ignoring case, so "ARRAY" also reads every value of the
					// parameter.
					if ("array".equalsIgnoreCase(paraType)) {
						paraValues = request.getParameterValues(paraName);
						// An absent array parameter leaves the bean's values as they were; default
						// values apply only to non-array parameters.
						if (paraValues != null) {
							acdb.setValues(paraValues);
						}
					} else {
						String value = request.getParameter(paraName);
						// A present but empty parameter counts as supplied and is stored as is;
						// only an absent one uses the default. With default "1", a request without
						// the parameter stores "1", and with no default the values stay unset.
						if (value != null)
							acdb.setValues(request.getParameter(paraName));
						else {
							String defaultValue = acdb.getDefaultValue();
							if (defaultValue != null)
								acdb.setValues(defaultValue);
						}
					}
					rdc.setActionContextDataBean(paraName, acdb);
				}
				// Called once, after every definition has been registered.
				rdc.putParaToRequest();
			} else {
				// A fresh ActionContext built from the request carries the error, because the
				// combined context is still being built at this point.
				ActionContext ac = new ActionContext(request);
				ac.setStringValue(FLOW_ACTION, action);
				ac.setStringValue("RunErrorAction", "");
				printErrorMsg(request, response, ac, "所调用业务逻辑没有找到，请重新登录后再试。");
				throw new UserOperationException("不存在此action：" + action);
			}
		} else {
			// Reached when action is null or empty; the context records a placeholder instead of
			// an action name.
			ActionContext ac = new ActionContext(request);
			ac.setStringValue(FLOW_ACTION, "没有提供");
			ac.setStringValue("RunErrorAction", "");
			printErrorMsg(request, response, ac, "需要 [action] 参数。");
			throw new UserOperationException("request中不存在action参数");
		}
		// Every error path throws, so this method returns a non-null context whenever it returns.
		return rdc;
	}

	/**
	 * 从session取得参数
	 * @param request 读前端页面提交的信息对象。
	 * @param response 返回给前端页面的信息对象。
	 */
	protected SessionDataContext buildSessionDataContext(ServletRequest request, ServletResponse response) {
		SessionDataContext sdc = null;

		// The session context joins the framework's session map with this request and, on the next
		// line, the response.
		sdc = new SessionDataContext(FrameworkConstant.getHmSession(), (HttpServletRequest) request);
		sdc.setResponse((HttpServletResponse) response);

		return sdc;
	}

	/**
	 * 取通道语义
	 * @return String
	 */
	protected String getChannelInfo() {
		return "HttpChannel";
	}

	/**
	 * 向客户端输出规定的信息
	 * @param response 客户端对象。
	 * @param lsMsg 要输出的信息。
	 */
	public static void printMsg(ServletResponse response, String lsMsg) {
		// 取页面编码
		try {
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			// Both the response encoding and the content-type charset come from
			// FrameworkConstant.getEncoding(), replacing the encoding HttpChannelServlet set from
			// its DefaultEncoding parameter.
			httpResponse.setCharacterEncoding(FrameworkConstant.getEncoding());
			httpResponse.setContentType("text/html;charset=" + FrameworkConstant.getEncoding());
			// These three headers tell clients and proxies not to cache the generated page.
			httpResponse.addHeader("Pragma", "no-cache");
			httpResponse.setHeader("Cache-Control", "no-cache");
			httpResponse.setHeader("Expires", "0");

			PrintWriter pw = response.getWriter();
			// The writer is neither flushed nor closed here; HttpChannelServlet.service flushes
			// the buffer after the request. Any failure, including a non-HTTP response, is logged.
			pw.write(lsMsg);
		} catch (Exception ex) {
			logger.error("输出信息失败", ex);
		}
	}

	/**
	 * 向客户端输出异常信息
	 * @param request 客户端请求对象。
	 * @param response 客户端对象。
	 * @param ac 当前的ActionContext。
	 * @param lsMsg 要输出的错误信息。
	 */
	public static void printErrorMsg(ServletRequest request, ServletResponse response, ActionContext ac, String lsMsg) {
		// 取页面编码
		try {
			// With a configured error page, the message is stored as the context's error and the
			// request is forwarded there; otherwise a small HTML page is written directly. Any
			// exception is caught and neither logged nor rethrown, so callers carry on as if
			// output succeeded.
			if (FrameworkConstant.getBizRunErrorForward() != null) {
				// 设置错误信息
				ac.setErrorContext(lsMsg);
				// 页面跳转处理
				request.setAttribute("ActionContext", ac);
				RequestDispatcher rd = request.getRequestDispatcher(FrameworkConstant.getBizRunErrorForward());
				rd.forward(request, response);
			} else {
				// Unlike printMsg, this path sets no no-cache headers.
				response.setCharacterEncoding(FrameworkConstant.getEncoding());
				response.setContentType("text/html;charset=" + FrameworkConstant.getEncoding());

				PrintWriter pw = response.getWriter();
				pw.write("基础构件平台 Ver:2.2<hr size=\"1\">");
				pw.write("<li><font color=\"red\">" + lsMsg + "</font>");
				pw.write("<br>");
				pw.write("<br>");
				pw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
				pw.write("<hr size=\"1\">&copy;2010 ～ " + new SimpleDateFormat("yyyy").format(new java.util.Date()));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Left empty; output comes from executeTheAction and the static print methods.
	 */
	protected void printResult(ServletRequest request, ServletResponse response) throws Exception {
	}

}
