/*
 * Starts the example web application once per JVM in embedded Jetty on a free local port. It then
 * runs the framework's startup steps itself, using the init parameters that web.xml declares for
 * the FrameworkInitializer servlet. Every public helper except runMain calls start first, so tests
 * may use them in any order. The server, context and base URL are static, shared by all test
 * classes in the JVM, and never stopped here. start and config call each other; the recursion ends
 * because server is assigned before start asks config for parameters.
 */
package com.telrabex.test;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.core.FrameworkInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Assert;

/**
 * Test-only: the example web application in embedded Jetty, started behind the licence check. The
 * container runs FrameworkInitializer, which refuses (there is no licence file); this helper then
 * does what FrameworkInitializer does after a passed check.
 */
public final class ExampleApp {
	/**
	 * A non-null server marks the application as started and makes later start calls return at
	 * once.
	 */
	private static Server server;
	private static WebAppContext context;
	/**
	 * Ends in "/example/", so the paths given to get are relative to the context root.
	 */
	private static String base;

	private ExampleApp() {
	}

	/**
	 * synchronized so that two tests calling first at the same moment cannot both pass the null
	 * check and start two servers.
	 */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		// The webapp files and resources are merged into one standard layout, with resources under
		// WEB-INF/classes; files are overwritten on every run, but files deleted from the sources
		// stay behind.
		Path webapp = Paths.get("target", "example-webapp").toAbsolutePath();
		copyTree(Paths.get("example", "src", "main", "webapp"), webapp);
		copyTree(Paths.get("example", "src", "main", "resources"), webapp.resolve("WEB-INF/classes"));
		// Port 0 lets the operating system choose a free port; the real port is read back from the
		// first connector once the server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// JSP pages of the example run as in a container: the annotation step starts Jasper.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		context = new WebAppContext(webapp.toString(), "/example");
		// With parent loader priority, classes on the test class path are loaded by the test's
		// loader, so the webapp and the tests share the framework's static state, such as
		// FrameworkConstant.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/example/";

		// This config call reaches start again, which returns at once because server is already
		// set.
		ServletConfig config = config(new HashMap<String, String>());
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Framework lookups through the thread's class loader then see the webapp's
		// WEB-INF/classes; the original loader is restored in finally even if init fails.
		Thread.currentThread().setContextClassLoader(context.getClassLoader());
		try {
			FrameworkConstant.setAppStartDate(new Date());
			FrameworkConstant.setAppContextPath(config.getServletContext().getRealPath(""));
			FrameworkConstant.setAppCode(config.getInitParameter("appCode"));
			FrameworkConstant.setLoginMode(config.getInitParameter("loginMode"));
			// The log4j file named by the init parameter is resolved against the web root of the
			// copied webapp.
			PropertyConfigurator.configure(config.getServletContext().getRealPath(config.getInitParameter("log4j.properties")));
			FrameworkConstant.init();
			FrameworkInit.init(config);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	/**
	 * FrameworkInitializer's servlet config from the example's web.xml; a null value in overrides
	 * removes that parameter.
	 */
	public static ServletConfig config(Map<String, String> overrides) throws Exception {
		start();
		ServletHolder holder = context.getServletHandler().getServlet("FrameworkInitializer");
		// The holder's parameters are copied, so overrides never change the registered servlet.
		// For example, {"appCode": null} gives a config whose getInitParameter("appCode") returns
		// null, and {"appCode": "X"} replaces the web.xml value.
		final Map<String, String> params = new HashMap<String, String>(holder.getInitParameters());
		for (Map.Entry<String, String> e : overrides.entrySet()) {
			if (e.getValue() == null) {
				params.remove(e.getKey());
			} else {
				params.put(e.getKey(), e.getValue());
			}
		}
		final ServletContext servletContext = context.getServletContext();
		// The servlet name is fixed, and parameters are read from the copied map;
		// getServletContext returns the running webapp's context.
		return new ServletConfig() {
			public String getServletName() {
				return "FrameworkInitializer";
			}

			public ServletContext getServletContext() {
				return servletContext;
			}

			public String getInitParameter(String name) {
				return params.get(name);
			}

			public Enumeration<String> getInitParameterNames() {
				return java.util.Collections.enumeration(params.keySet());
			}
		};
	}

	/** Runs the example's SQL file example/sql/NAME on the default connection. */
	public static void loadSql(String name) throws Exception {
		start();
		String sql = new String(Files.readAllBytes(Paths.get("example", "sql", name)), "UTF-8");
		Connection conn = DBConn.getConnection();
		try {
			Statement st = conn.createStatement();
			// In multiline mode the pattern removes every line that starts with "--". The rest is
			// then split on ";", so the script must use semicolons only to end statements. Blank
			// pieces, such as the one after the last ";", are skipped.
			for (String s : sql.replaceAll("(?m)^--.*$", "").split(";")) {
				if (s.trim().length() > 0) {
					st.execute(s);
				}
			}
			st.close();
		} finally {
			// The connection goes back through DBConn even when a statement fails.
			DBConn.closeConnection(conn);
		}
	}

	/** Sends a GET to the example application; cookie may be null. */
	public static Response get(String path, String cookie) throws Exception {
		start();
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so tests can check a 3xx status and its Location header.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		Response r = new Response();
		r.status = conn.getResponseCode();
		// For status 400 and above the body comes from the error stream, which may be null; then
		// body is the empty string.
		InputStream in = r.status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		r.body = out.toString("UTF-8");
		r.location = conn.getHeaderField("Location");
		// cookies is null when the response has no Set-Cookie header.
		r.cookies = conn.getHeaderFields().get("Set-Cookie");
		return r;
	}

	/** Sends a GET and checks that it is answered with status 200 and a body holding expected. */
	public static void page(String path, String cookie, String expected) throws Exception {
		Response r = get(path, cookie);
		// The path is the assertion message, so a failure names the page that failed.
		Assert.assertEquals(path, 200, r.status);
		Assert.assertTrue(path + ": " + r.body, r.body.contains(expected));
	}

	/** Runs the class's main in a new JVM on the given class path, checks it exits with 0 and returns what it printed. */
	public static String runMain(Class<?> main, String classPath) throws Exception {
		File out = File.createTempFile(main.getSimpleName(), ".txt");
		// The child uses the java binary of the running JRE, with stderr merged into stdout and
		// both written to a temp file.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath,
				main.getName()).redirectErrorStream(true).redirectOutput(out).start();
		int exit = p.waitFor();
		String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// The output is printed before the exit code is asserted, so a failing run's output still
		// shows up in the test log.
		System.out.print(main.getName() + ".main printed: " + printed);
		Assert.assertEquals(printed, 0, exit);
		return printed;
	}

	/**
	 * Filled by get; location and cookies stay null when those headers are missing.
	 */
	public static final class Response {
		public int status;
		public String body;
		public String location;
		public List<String> cookies;
	}

	private static void copyTree(final Path from, final Path to) throws Exception {
		// A missing source directory is skipped silently.
		if (!Files.isDirectory(from)) {
			return;
		}
		// Files.walk yields each directory before its contents, so target directories exist before
		// files are copied into them.
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
