/*
 * Servlet front end that creates one HttpChannel per request and keeps process-wide statistics.
 * init fixes the character encoding once; service applies it, records the application and server
 * paths from the first request, enforces an optional limit on concurrent requests, runs the
 * channel, then updates the in-flight count and the average and maximum durations under the class
 * lock. The static getters expose these statistics, and their setters ignore the value passed, so
 * service is the only code that changes them.
 */
package com.telrabex.framework.channel.http;

import com.telrabex.framework.context.ActionContext;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.exception.UserOperationException;
import com.telrabex.framework.filters.ActionDefendRequestWrapper;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 这是一个统一使用HTTP客户端的通道Servlet基础类。
 */
public class HttpChannelServlet extends HttpServlet {
	private static final long serialVersionUID = 11111111111L;
	private static Logger logger = LogService.newInstance().getLogger(HttpChannelServlet.class.getName());
	/**
	 * Set in init and read by every request; each servlet instance can carry its own
	 * DefaultEncoding.
	 */
	private String encoding = null;

	// 监控业务平均处理时长，处理笔数
	private static long perExecuteTime = 0;
	/**
	 * These counters are static, shared by every instance and request thread of this servlet, and
	 * change only under the class lock. The count starts at 0: a first 30 ms request gives
	 * (0*0+30)/1 = 30 ms; a second of 60 ms gives (30*1+60)/2 = 45 ms. Integer division truncates.
	 */
	private static long totalExecuteNum = 0;
	// 监控并发（同时在线访问的数量）
	private static long httpChanneOnlineNumber = 0;
	// 监控单笔业务处理的最长时间(毫秒)
	private static long maxExecuteTime = 0;
	// 执行action超过指定时间后，写入日志
	private static int logExecuteTime = 10000;

	/**
	 * 业务平均处理时长
	 * @return
	 */
	public static long getPerExecuteTime() {
		return perExecuteTime;
	}

	public static void setPerExecuteTime(long perExecuteTime) {
		// 忽略传入值
	}

	/**
	 * 总处理笔数
	 * @return
	 */
	public static long getTotalExecuteNum() {
		return totalExecuteNum;
	}

	public static void setTotalExecuteNum(long totalExecuteNum) {
		// 忽略传入值
	}

	/**
	 * 监控并发（同时在线访问的数量): 0到最大∞
	 * @return
	 */
	public static long getHttpChanneOnlineNumber() {
		return httpChanneOnlineNumber;
	}

	public static void setHttpChanneOnlineNumber(long httpChanneOnlineNumber) {
		// 忽略传入值
	}

	/**
	 * 单笔业务处理的最长时间(毫秒)
	 * @return
	 */
	public static long getMaxExecuteTime() {
		return maxExecuteTime;
	}

	public static void setMaxExecuteTime(long maxExecuteTime) {
		// 忽略传入值
	}

	/**
	 * service返回前执行时间超过指定时间后，写入日志
	 * @return
	 */
	public static int getLogExecuteTime() {
		return logExecuteTime;
	}

	public static void setLogExecuteTime(int logExecuteTime) {
		// 忽略传入值
	}

	/**
	 * service()方法是HttpServlet的核心方法，当WEB服务器建立好WEB应用，并启动WEB服务容器后，客户端一旦请求WEB应用，WEB服务器 会把HTTP客户端请求传递
	 * 给WEB服务容器，其将触发此service()方法执行。每个HTTP客户端请求都由service()方法独立处理。 在WEB服务器与HTTP客户端对话时，它把一些特殊信息传递给
	 * service()方法, 这些特殊信息作为ServletRequest对象和ServletResponse对象参数传递， 可以从ServletRequest和ServletResponse
	 * 对象中提取出相关信息，并发布结果。在这里ServletRequest对象不仅传递请求参数，而且表示了HTTP客户端请求本身。
	 * HttpServlet通常被限定在HTTP客户端只做为HTTP服务器来得到HTML表单数据的应用中. service()对应于doPost()和doGet()，由于HTML表单
	 * 指定了POST或GET方法，因此service()方法被HttpServlet进一步分别被doPost()和doGet()方法所实现。
	 * ================================================
	 * service程序做的工作回顾如下： 1.设置字符编码，以避免出现中文乱码问题。. 通道
	 * 2.从请求对象中取得表单参数数据。 3.展示应用的特性——流程标识。 4.把参数数据收集起来，以供跨模型传递之用。
	 * 5.执行FlowAction以进行业务逻辑的处理。 6.输出处理结果，用以向HTTP客户端返回响应结果。
	 * @param request HTTP客户端发来的请求对象。
	 * @param response HTTP服务器给客户端的响应对象。
	 */

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
		// 设置请求正文的字符编码
		setCharacterEncoding(request, response);
		// 设置webapp项目名称
		if (FrameworkConstant.getAppPath() == null) {
			// The application and server paths come from whichever request first finds them unset
			// and are kept afterwards.
			FrameworkConstant.setAppPath(request.getContextPath());
		}
		// 设置serverPath
		if (FrameworkConstant.getServerPath() == null) {
			FrameworkConstant.setServerPath("http://" + request.getLocalAddr() + ":" + request.getLocalPort()
					+ request.getContextPath());
			// The server IP string is the server path with the context path cut off; with context
			// path /app, the trailing /app is removed, leaving scheme, local address and port.
			FrameworkConstant.setServerIp(FrameworkConstant.getServerPath().substring(0,
					FrameworkConstant.getServerPath().length() - request.getContextPath().length()));
		}
		// 针对能够接受的最大在线数量，防止系统崩溃
		if (httpChanneOnlineNumber > FrameworkConstant.getActionOnlineNumber()
				&& FrameworkConstant.getActionOnlineNumber() != 0) {
			// A limit of 0 disables the check. The comparison is strict: with a limit of 5, a
			// request that sees 5 in flight is admitted as the sixth, and one that sees 6 is
			// rejected. Rejected requests are not counted or timed, and return before the buffer
			// is flushed.
			HttpChannel.printErrorMsg(request, response, new ActionContext(request), "当前并发在线数已超过最大值："
					+ httpChanneOnlineNumber + "，不能进行访问，请稍候再试！");
			return;
		} else {
			synchronized (HttpChannelServlet.class) {
				// Counted before the channel runs and decremented in the last locked block, so the
				// count spans the whole channel run.
				httpChanneOnlineNumber += 1;
			}
			java.util.Date d1 = new java.util.Date();
			// 生成新实例，逐笔接受下级的请求。
			try {
				// All processing, output included, happens in the HttpChannel constructor, which
				// sees the request only through ActionDefendRequestWrapper.
				new HttpChannel(new ActionDefendRequestWrapper(request), response);
			} catch (UserOperationException e) {
				// A validation failure has already written its error page, so only the message is
				// logged; other exceptions are logged with their stack trace. Neither is rethrown,
				// so timing and counters still update.
				e.printStackTrace();
				logger.error(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("初始化参数失败.", e);
			}
			java.util.Date d2 = new java.util.Date();
			// 每次程序运行后，重新计算平均处理时长
			synchronized (HttpChannelServlet.class) {
				perExecuteTime = (perExecuteTime * totalExecuteNum + (d2.getTime() - d1.getTime()))
						/ (totalExecuteNum + 1);
				totalExecuteNum += 1;
			}
			long executeTime = d2.getTime() - d1.getTime();
			// 执行时间超过了指定执行时间，则记录日志
			if (executeTime >= logExecuteTime) {
				// The action name for the slow-request log is read from the unwrapped request, and
				// a request without one is not logged even when slow. With the default of 10000
				// ms, a request taking exactly 10000 ms is logged, since the test is >=.
				String action = request.getParameter("action");
				if (action != null) {
					logger.error("Action执行时间超过" + logExecuteTime + "ms：[" + action + "(" + executeTime + "ms)]", null);
				}
			}
			// 记录最长的业务处理时间
			synchronized (HttpChannelServlet.class) {
				if (maxExecuteTime < executeTime) {
					maxExecuteTime = executeTime;
				}
				// Releases the in-flight slot taken at the start of this request, in the same lock
				// as the maximum update.
				httpChanneOnlineNumber -= 1;
			}
			logger.debug("Action执行时间:" + executeTime + "ms");
		}
		// Commits any buffered output, including what printMsg wrote without flushing.
		response.flushBuffer();
	}

	/**
	 * init()方法用于初始化工作。在WEB服务器建立好WEB应用，并启动完WEB服务容器后，当WEB应用中有请求需要处理时， WEB服务容器就把ServletConfig对象及自身传递给
	 * init()方法，当WEB应用建立好并运行时，其规范规定要初始化所有的Servlet（必须通过依次调用init()方法来进行），WEB容器会从
	 * WEB应用的配置文件中找到该特定Servlet的初始化参数，然后以key — value对方式创建ServletConfig，接着触发init()方法执行。 这样
	 * Servlet就工作在一个已初始化过的WEB应用程序中，一些资源已加载并可使用，完全有别于一次一次独立 启动的CGI程序。 即使没有显式定义init()方法，init()方法也是由WEB 服务
	 * 容器调用的，其父类HttpServlet已经为init()方法提供了一个基本的，默认的实现，并将ServletConfig 对象保存下来，若要定义自己的init()，
	 * 则应该调用super.init(config)，否则从ServletConfig 中取得的ServletContext 将是null。
	 * -------------------------------------------------- init()
	 * 方法只被调用一次，如果初始化代价很高，可以在初始化方法时进行而不是在服务方法时进行，从而无需专门设计一个线程。
	 * 初始化方法初始化Servlet并提供对前置参数的访问，实质上，后置条件归结为把这个servlet放入service()方法中传递一个有效
	 * 的request或response对象。
	 * @param config 读取web.xml配置信息的类。
	 */
	@SuppressWarnings("static-access")
	public void init(final ServletConfig config) throws ServletException {
		// super.init stores the config, so getServletConfig and the servlet context work in this
		// servlet.
		super.init(config);

		// 取得个性化的编码(每个不同的服务可以有不同的编码，即客户端编码不一样)
		encoding = config.getInitParameter("DefaultEncoding");
		// A missing or empty DefaultEncoding init parameter falls back to the framework default; a
		// value such as " UTF-8 " is trimmed to "UTF-8".
		if (encoding != null && encoding.length() > 0) {
			encoding = encoding.trim();
		} else {
			// 程序中取得缺省的编码
			encoding = FrameworkConstant.getEncoding();
		}
	}

	/**
	 * 设置请求正文的字符编码。
	 * @param request 表单提交请求对象。
	 */
	private void setCharacterEncoding(HttpServletRequest request, HttpServletResponse response) {
		// If the request encoding name is unsupported, the exception skips the response call below
		// as well, is logged, and the request carries on with the container's encodings.
		try {
			// 第一次request.setCharacterEncoding()可以改变表单提交的编码，
			// 但不能影响到函数request.getParameter()，因为request.getParameter()会
			// 在第一次调用request.setCharacterEncoding()的时候缓存下来一个缺省值，也就是当前环境下的缺省
			// 编码，而最终使用的是环境缺省编码，有可能是英文编码。当再次调用request.setCharacterEncoding()
			// 的时候，它只更改request中代表编码的数据，不会重新做request.getParameter()的编码转换。
			// 所以在程序中最好第一时间即调用request.setCharacterEncoding()通常在创建表单对象
			// 的时候，也就是在类的构造函数中设置字符编码。使得应用程序不必考虑有中文的乱码问题了。
			request.setCharacterEncoding(encoding);

			// 设置响应编码，与request.setCharacterEncoding对应
			response.setCharacterEncoding(encoding);

		} catch (UnsupportedEncodingException e) {
			logger.error("设置编码错误", e);
		}
	}
}
