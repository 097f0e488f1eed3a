package com.telrabex.framework.channel;

import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.context.ComboDataContext;
import com.telrabex.framework.context.DataContext;
import com.telrabex.framework.context.RequestDataContext;
import com.telrabex.framework.context.SessionDataContext;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <li>Channel是处理数据请求的通道基础类。
 */
public abstract class Channel {
	private static Logger logger = LogService.newInstance().getLogger(Channel.class.getName());

	/**
	 * Builds no context and runs nothing; only the two-argument constructor processes a request.
	 */
	public Channel() {
	}

	/**
	 * 构造一个Channel对象，用于处理数据请求的双向传递。
	 * @param request 服务请求。
	 * @param response 服务响应。
	 * @throws Exception 参数初始化失败。
	 */
	public Channel(ServletRequest request, ServletResponse response) throws Exception {
		// The request and session contexts are built first. If a builder throws, the constructor
		// exits and executeAction never runs.
		// 创建ActionContext实例
		ActionContext ac = new ActionContext();

		// 构建请求中的参数数据对象
		// The ActionContext itself is passed to executeAction as its DataContext, so subclasses
		// may cast the dc argument back to ActionContext.
		ac.setDataContex(buildComboDataContext(request, response));

		// getSession(true) creates a session when none exists, so every request handled here ends
		// up with one.
		ac.setHttpSession(((HttpServletRequest) request).getSession(true));

		// 封装request和response对象
		ac.setHttpRequest((HttpServletRequest) request);
		ac.setHttpResponse((HttpServletResponse) response);
		// 执行主要逻辑
		executeAction(request, response, ac);
	}

	/**
	 * 执行主要逻辑
	 * @param request 服务请求。
	 * @param response 服务响应。
	 * @throws Exception 强制子类通过异常控制错误处理准则。
	 */
	public final void executeAction(ServletRequest request, ServletResponse response, DataContext dc) throws Exception {
		// 执行流程处理
		executeTheAction(request, response, dc);
	}

	/**
	 * 输出处理结果
	 * @param request 服务请求。
	 * @param response 服务响应。
	 * @throws Exception 强制子类通过异常控制错误处理准则。
	 */
	protected abstract void printResult(ServletRequest request, ServletResponse response) throws Exception;

	/**
	 * 执行主要逻辑，由子类实现。
	 * @param request 服务请求。
	 * @param response 服务响应。
	 * @throws Exception 强制子类通过异常控制错误处理准则。
	 */
	protected abstract void executeTheAction(ServletRequest request, ServletResponse response, DataContext dc) throws Exception;

	/**
	 * 把request和session组合在一起构建参数对象
	 * @param request 服务请求。
	 * @param response 服务响应。
	 * @throws Exception 强制子类通过异常控制错误处理准则。
	 */
	protected ComboDataContext buildComboDataContext(ServletRequest request, ServletResponse response) throws Exception {
		// The request context is built before the session context, so a throwing request builder
		// stops construction before the session builder is called.
		ComboDataContext comboDataContext = new ComboDataContext();
		// 从请求取参数
		comboDataContext.setRequestDataContext(buildRequestDataContext(request, response));
		// 从session中取参数
		comboDataContext.setSessionDataContext(buildSessionDataContext(request, response));
		return comboDataContext;
	}

	/**
	 * 从请求取得参数，由子类定义实现。
	 * @param request 服务请求。
	 * @param response 服务响应。
	 * @throws Exception 强制子类通过异常控制错误处理准则。
	 */
	protected abstract RequestDataContext buildRequestDataContext(ServletRequest request, ServletResponse response)
			throws Exception;

	/**
	 * 从session取得参数，由子类定义实现。
	 * @param request 服务请求。
	 * @param response 服务响应。
	 */
	protected abstract SessionDataContext buildSessionDataContext(ServletRequest request, ServletResponse response);

	/**
	 * 由子类定义实现
	 * @return 子类通过此方法获取语义
	 */
	protected abstract String getChannelInfo();
}
