/*
 * A base HTTP servlet whose service method only sets the request body's character encoding and
 * writes no response, while init only delegates to the container's default initialization.
 */
package com.telrabex.framework.channel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 这是一个统一使用HTTP客户端的通道Servlet基础类。
 */
public class ChannelServlet extends HttpServlet {
	static final long serialVersionUID = 11111111111L;
	private static Logger logger = LogManager.getLogger("");


	/**
	 * 当请求WEB应用时，WEB服务器会把HTTP客户端请求传递给WEB服务容器，其将触发此service()方法执行。 每个HTTP客户端请求都由service()方法独立处理。
	 * 此处只设置请求正文的字符编码。
	 * @param request HTTP客户端发来的请求对象。
	 * @param response HTTP服务器给客户端的响应对象。
	 */

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, java.io.IOException {
		// 设置请求正文的字符编码
		setCharacterEncoding(request);

	}

	/**
	 * init()方法用于初始化工作。，当WEB应用建立时，就会触发此init()方法执行。
	 * @param config 读取web.xml配置信息的类。
	 */
	@SuppressWarnings("static-access")
	public void init(final ServletConfig config) throws ServletException {
		super.init(config);

	}

	/**
	 * 设置请求正文的字符编码。
	 * @param request 表单提交请求对象。
	 */
	private void setCharacterEncoding(HttpServletRequest request) {
		try {
			request.setCharacterEncoding("");
		} catch (UnsupportedEncodingException e) {
			// The failure is logged through log4j and not rethrown, so service still returns
			// normally and the container finishes the request.
			logger.error("设置编码错误", e);
		}
	}
}
