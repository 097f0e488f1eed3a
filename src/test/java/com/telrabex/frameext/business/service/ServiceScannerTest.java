/*
 * Exercises the service scanner through shared static state in FrameworkConstant: the package
 * list, the service map and the dev-mode flag. The first test reads what the example app's startup
 * published from example.service and its subpackage. The second compiles services into a temporary
 * jar and scans again with that jar on the context class loader; it checks that a repeated service
 * name keeps its first class. The third feeds a timed event to ServiceObserver and reads the line
 * it logs.
 */
package com.telrabex.frameext.business.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.business.service.annotate.DispatchType;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** ServiceScanner, started by the example's config, publishes its packages' @Service classes. */
public class ServiceScannerTest {

	@Test
	public void exampleServicesArePublishedWithTheirDispatchSettings() throws Exception {
		// Starting the example app runs the configuration that scans packages and fills the shared
		// maps read below.
		ExampleApp.start();
		assertEquals(Arrays.asList("example.service"), FrameworkConstant.getPackList());
		Map<String, ServiceBean> map = FrameworkConstant.getServiceMap();
		// Only @Service classes are published, keyed by their name attribute rather than their
		// class name. report comes from the subpackage example.service.report.
		assertEquals(new HashSet<String>(Arrays.asList("greeting", "report")), map.keySet());
		ServiceBean greeting = map.get("greeting");
		assertEquals("greets a visitor", greeting.getDescript());
		assertEquals("example.service.GreetingService", greeting.getClassBean().getCls().getName());
		// A class found in a directory records the path of its own .class file.
		assertTrue(greeting.getClassBean().getAbsolutePath().endsWith("GreetingService.class"));
		// Only public methods appear. The private trimmed is absent, while count is present even
		// though it has no @Dispatch.
		assertEquals(new HashSet<String>(Arrays.asList("hello", "save", "count")), greeting.getMethodMap().keySet());
		ServiceMethodBean hello = greeting.getMethodMap().get("hello");
		// hello's @Dispatch gives only a url, yet it comes back as FORM with the single return
		// value 1.
		assertArrayEquals(new DispatchType[] { DispatchType.FORM }, hello.getDispatchType());
		assertArrayEquals(new String[] { "forms/hello.html" }, hello.getUrl());
		assertArrayEquals(new int[] { 1 }, hello.getReturnValue());
		ServiceMethodBean save = greeting.getMethodMap().get("save");
		assertArrayEquals(new DispatchType[] { DispatchType.FORWARD, DispatchType.REDIRECT }, save.getDispatchType());
		assertArrayEquals(new String[] { "/support/helper.jsp", "/index.html" }, save.getUrl());
		assertArrayEquals(new int[] { 1, 2 }, save.getReturnValue());
		// A method without @Dispatch still gets a ServiceMethodBean, with null arrays.
		assertNull(greeting.getMethodMap().get("count").getDispatchType());
		assertArrayEquals(new DispatchType[] { DispatchType.AJAX },
				map.get("report").getMethodMap().get("summary").getDispatchType());
	}

	@Test
	public void jarServicesAreFoundAndADuplicateNameKeepsTheFirst() throws Exception {
		File dir = Files.createTempDirectory("services").toFile();
		File src = new File(dir, "JarredService.java");
		// The source holds a public service plus a package-private class that reuses the name
		// greeting, so the scan meets the same service name twice.
		Files.write(src.toPath(), ("package example.service;\n"
				+ "import com.telrabex.frameext.business.service.annotate.*;\n"
				+ "@Service(name = \"jarred\") public class JarredService {\n"
				+ "  @Dispatch(type = DispatchType.AJAX, url = \"x\") public void ping() {}\n}\n"
				+ "@Service(name = \"greeting\") class ShadowService {}\n").getBytes("UTF-8"));
		// Compiles against the location ServiceScanner was loaded from, so the annotation types
		// resolve.
		String cp = new File(ServiceScanner.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", dir.getPath(), src.getPath()));
		File jar = new File(dir, "services.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// Directory entries come first, as in an ordinary jar, and only .class entries get
		// content. Each class file is read from the output directory at the path that matches its
		// entry name.
		for (String name : new String[] { "example/", "example/service/", "example/service/JarredService.class",
				"example/service/ShadowService.class" }) {
			out.putNextEntry(new JarEntry(name));
			if (name.endsWith(".class")) {
				out.write(Files.readAllBytes(new File(dir, name).toPath()));
			}
		}
		out.close();

		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// The new loader delegates to the old one. The jar's classes therefore see the framework's
		// annotations, and example/service resolves to both the original directory and the jar.
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, old);
		// ClassUtil asks the context class loader first, so setting it here is what puts the jar
		// in the scan. The finally block restores the old loader even if initialize throws.
		thread.setContextClassLoader(loader);
		try {
			Map<String, String> params = new HashMap<String, String>();
			// devMode false is checked afterward through FrameworkConstant.isDevMode, and package
			// names the single package to scan.
			params.put("id", "ActionService");
			params.put("devMode", "false");
			params.put("package", "example.service");
			new ServiceScanner().initialize(new HashMap<String, String>(params));
		} finally {
			thread.setContextClassLoader(old);
			loader.close();
		}
		assertFalse(FrameworkConstant.isDevMode());
		Map<String, ServiceBean> map = FrameworkConstant.getServiceMap();
		// jarred joins the example services, but ShadowService does not replace greeting. The last
		// assertion confirms that the first class registered under a name is kept.
		assertEquals(new HashSet<String>(Arrays.asList("greeting", "report", "jarred")), map.keySet());
		// For a class loaded from a jar, the recorded path is the jar file itself.
		assertEquals(jar.getAbsolutePath(), map.get("jarred").getClassBean().getAbsolutePath());
		assertArrayEquals(new String[] { "x" }, map.get("jarred").getMethodMap().get("ping").getUrl());
		assertEquals("example.service.GreetingService", map.get("greeting").getClassBean().getCls().getName());
	}

	@Test
	public void observerLogsTheRunTime() throws Exception {
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		// An in-memory appender on the observer's log4j logger puts each rendered message into a
		// thread-safe queue, because the observer logs from its own thread.
		Logger.getLogger(ServiceObserver.class.getName()).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		ServiceObserver observer = new ServiceObserver();
		// Start 1000 and end 1250 give the 250 ms in the expected line.
		observer.setServiceEvent(new ServiceEvent("greeting", 1000, 1250));
		new Thread(observer).start();
		// poll waits up to ten seconds for the observer's thread. It returns null on timeout,
		// which then fails the comparison.
		assertEquals("Service监控：greeting:运行时间：250ms", lines.poll(10, TimeUnit.SECONDS));
	}
}
