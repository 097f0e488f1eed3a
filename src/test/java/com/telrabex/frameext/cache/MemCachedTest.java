package com.telrabex.frameext.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.framework.service.MessageService;
import com.telrabex.test.ExampleApp;

import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

/** Each Cached method of MemCached against the memcached server. */
public class MemCachedTest {

	/** Sends one command to the memcached server of the settings. */
	private static void command(String line) throws Exception {
		String[] server = MessageService.getMessage("memcached-servers").split(",")[0].split(":");
		Socket socket = new Socket(server[0], Integer.parseInt(server[1]));
		try {
			socket.getOutputStream().write((line + "\r\n").getBytes("US-ASCII"));
			assertEquals('O', socket.getInputStream().read());
		} finally {
			socket.close();
		}
	}

	@Test
	public void cachedMethodsWorkOnTheServer() throws Exception {
		ExampleApp.start();
		// getAllKeys reads "stats cachedump", which lists only the cold LRU: in flat LRU mode new
		// keys go there at once, instead of after a minute or so.
		command("lru mode flat");
		try {
			methods(CachedFactory.getCached());
		} finally {
			command("lru mode segmented");
		}
	}

	@Test
	public void anExpiryIsALengthOfTime() throws Exception {
		ExampleApp.start();
		Cached c = MemCached.getInstance();
		String p = "flowmx" + System.nanoTime();
		Date seconds = new Date(2000);
		assertTrue(c.add(p + ".a", "a", seconds));
		assertTrue(c.add(p + ".r", "x"));
		assertTrue(c.replace(p + ".r", "r", seconds));
		assertTrue(c.setExpiryTime(p + ".s", "s", seconds));
		assertEquals("a", c.get(p + ".a"));
		assertEquals("r", c.get(p + ".r"));
		assertEquals("s", c.get(p + ".s"));
		Thread.sleep(3100);
		assertNull(c.get(p + ".a"));
		assertNull(c.get(p + ".r"));
		assertNull(c.get(p + ".s"));
	}

	private void methods(Cached c) throws Exception {
		assertTrue(c instanceof MemCached);
		String p = "flowmc" + System.nanoTime();
		String k = p + ".a";
		Date minute = new Date(60000);

		assertTrue(c.add(k, "1"));
		assertTrue(c.isExists(k));
		assertEquals("1", c.get(k));
		// add without expiry replaces a key; add with expiry keeps it, as memcached's add does
		assertTrue(c.add(k, "2"));
		assertFalse(c.add(k, "3", minute));
		assertEquals("2", c.get(k, true));
		assertTrue(c.replace(k, "4"));
		assertEquals("4", c.get(k));
		assertTrue(c.replace(k, "5", minute));
		assertEquals("5", c.get(k));
		assertFalse(c.replace(p + ".none", "x"));
		assertTrue(c.setExpiryTime(k, "6", minute));
		assertEquals("6", c.get(k));

		assertTrue(c.add(p + ".b", "b", minute));
		assertEquals(new HashSet<String>(Arrays.asList(k, p + ".b")), new HashSet<String>(c.getAllKeys(p)));
		c.delete(p + ".b");
		assertFalse(c.isExists(p + ".b"));
		c.deleteAll(p);
		assertFalse(c.isExists(k));
		assertEquals(0, c.getAllKeys(p).size());
	}
}
