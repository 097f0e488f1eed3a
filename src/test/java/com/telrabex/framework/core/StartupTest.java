/*
 * Checks start-up in several ways. A framework init with no licence file, or a bad one, must print
 * its refusal to System.err and register no action. The example configuration must fill
 * FrameworkConstant. LoadApp must read app XML from WEB-INF/classes and from jars whose names
 * start with the configured prefix. The refusals run beside the shared, already started example
 * app, so its action map is saved and restored around them. A missing configFile must make
 * FrameworkInit.init throw.
 */
package com.telrabex.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrabex.frameext.simpledb.ConnPo;
import com.telrabex.framework.actions.ActionBean;
import com.telrabex.framework.actions.ActionStepBean;
import com.telrabex.framework.exception.UserOperationException;
import com.telrabex.framework.service.MessageService;
import com.telrabex.test.ExampleApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/** The licence check at start, then the start-up configuration behind it. */
public class StartupTest {

	/**
	 * Runs a second init with the given config overrides while capturing System.err, and returns
	 * what it printed. The action map is cleared first so any action the refused init registered
	 * would show, then refilled from the copy so later tests still find the example's actions.
	 */
	private String refusal(Map<String, String> overrides) throws Exception {
		ExampleApp.start();
		Map saved = new HashMap(FrameworkConstant.getHmAction());
		FrameworkConstant.getHmAction().clear();
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so each printed line reaches the buffer before it is read back.
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try {
			new FrameworkInitializer().init(ExampleApp.config(overrides));
			assertTrue("no action may be registered without a licence", FrameworkConstant.getHmAction().isEmpty());
		} finally {
			System.setErr(err);
			FrameworkConstant.getHmAction().putAll(saved);
		}
		// Decoded with the same charset as the PrintStream so the Chinese text compares intact.
		return out.toString("UTF-8");
	}

	@Test
	public void missingLicenceIsRefusedWithTheMachineInfo() throws Exception {
		String printed = refusal(Collections.<String, String>emptyMap());
		assertTrue(printed, printed.contains("未检查到授权文件"));
		// The pattern pins only the shape of the machine info (a CPU count, a CPU type, a hex
		// string), not its values, which differ per host.
		assertTrue(printed, printed.matches("(?s).*授权文件验证失败.*<cpuNumber:\\d+,cpuType:[^,]*,[0-9a-f]+>.*"));
	}

	@Test
	public void wrongLicenceFileIsRefused() throws Exception {
		File ga = File.createTempFile("licence", ".ga");
		// The content is deliberately not a licence, so the check must get past finding the file
		// and fail when comparing it with the machine info.
		Files.write(ga.toPath(), "not a licence".getBytes("UTF-8"));
		String printed = refusal(Collections.singletonMap("gaFilePath", ga.getPath()));
		assertTrue(printed, printed.contains("计算机信息与授权文件内容不符"));
		assertTrue(printed, printed.contains("授权文件验证失败"));
	}

	@Test
	public void exampleConfigurationIsLoaded() throws Exception {
		ExampleApp.start();
		ActionBean hello = (ActionBean) FrameworkConstant.getHmAction().get("hello");
		assertNotNull(hello);
		assertEquals(2, hello.getActionContextData().size());
		ActionBean commit = (ActionBean) FrameworkConstant.getHmAction().get("dbSaveCommit");
		assertEquals("return", ((ActionStepBean) commit.getActionSteps().get(0)).getOnOtherDo());
		assertEquals("127.0.0.1:11211", MessageService.getMessage("memcached-servers"));
		assertEquals("mysql", ((ConnPo) FrameworkConstant.getHmConn().get("SimpledbService")).getType());
		assertNotNull(FrameworkConstant.getTheadPoolExecutor());
		assertTrue(FrameworkConstant.getLogMap().containsKey("log4j"));
		assertTrue(FrameworkConstant.getPackList().contains("example.service"));
		assertTrue(FrameworkConstant.isDevMode());
		assertTrue(FrameworkConstant.getHmSession().containsKey("userName"));
		assertEquals(30, FrameworkConstant.getSessionExpired());
		assertEquals("memcached", FrameworkConstant.getCacheType());
		assertEquals(100, FrameworkConstant.getActionOnlineNumber());
		assertEquals("UTF-8", FrameworkConstant.getEncoding());
		// The test below expects Example-parts.jar to load under this lowercase prefix.
		assertEquals("example", FrameworkConstant.getAutoLoadJarStartsWith());
	}

	@Test
	public void appFilesLoadFromClassesAndFromPrefixedJars() throws Exception {
		ExampleApp.start();
		File root = Files.createTempDirectory("app").toFile();
		// The file sits in a nested directory under classes, so the search must descend into
		// subdirectories.
		File classes = new File(root, "WEB-INF/classes/a/b");
		classes.mkdirs();
		Files.write(new File(classes, "dirapp.xml").toPath(), action("fromDir"));
		File lib = new File(root, "WEB-INF/lib");
		lib.mkdirs();
		File jar = jar(new File(lib, "Example-parts.jar"), "p/jarapp.xml", action("fromJar"));
		// The name other.jar lacks the prefix, so its action must stay unregistered even though
		// the jar is on the class loader.
		jar(new File(lib, "other.jar"), "q/otherapp.xml", action("fromOther"));
		String path = FrameworkConstant.getAppContextPath();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Both jars go on the thread's context class loader; the old loader and the app path are
		// shared state, so they are restored in finally.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {jar.toURI().toURL(),
				new File(lib, "other.jar").toURI().toURL()}));
		try {
			FrameworkConstant.setAppContextPath(root.getPath());
			new LoadApp().loadAppFile();
		} finally {
			Thread.currentThread().setContextClassLoader(old);
			FrameworkConstant.setAppContextPath(path);
		}
		assertTrue(FrameworkConstant.getHmAction().containsKey("fromDir"));
		assertTrue(FrameworkConstant.getHmAction().containsKey("fromJar"));
		assertFalse(FrameworkConstant.getHmAction().containsKey("fromOther"));
	}

	/**
	 * Builds minimal app XML with one action and one step, which is enough for LoadApp to register
	 * the id.
	 */
	private static byte[] action(String id) throws Exception {
		return ("<Actions><Action id=\"" + id + "\"><ActionStep id=\"1\" classname=\"example.action.HelloAction\"/>"
				+ "</Action></Actions>").getBytes("UTF-8");
	}

	private static File jar(File file, String entry, byte[] content) throws Exception {
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
		out.putNextEntry(new JarEntry(entry));
		out.write(content);
		out.close();
		return file;
	}

	@Test
	public void missingConfigFileFailsInit() throws Exception {
		try {
			// With configFile overridden to null, init must throw UserOperationException; any
			// other exception fails the test.
			FrameworkInit.init(ExampleApp.config(Collections.<String, String>singletonMap("configFile", null)));
			fail("init must fail without configFile");
		} catch (UserOperationException expected) {
		}
	}
}
