package com.telrabex.framework.channel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** The statistics getters and the online limit, from the first request of this JVM on. */
public class HttpChannelServletStatsTest {

	private static Thread slow(final int ms) {
		Thread t = new Thread() {
			public void run() {
				try {
					ExampleApp.get("HttpChannel?action=flowslow&ms=" + ms, null);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		t.start();
		return t;
	}

	private static void awaitOnline(long n) throws InterruptedException {
		for (int i = 0; i < 200 && HttpChannelServlet.getHttpChanneOnlineNumber() != n; i++) {
			Thread.sleep(10);
		}
		assertEquals(n, HttpChannelServlet.getHttpChanneOnlineNumber());
	}

	@Test
	public void countsHandledRequestsAndRefusesPastTheOnlineLimit() throws Exception {
		// A redirect answers the client before the servlet counts, so each check waits for it.
		assertEquals(302, ExampleApp.get("HttpChannel?action=flowslow&ms=300", null).status);
		awaitOnline(0);
		assertEquals(1, HttpChannelServlet.getTotalExecuteNum());
		assertTrue(HttpChannelServlet.getMaxExecuteTime() >= 300);
		assertEquals(HttpChannelServlet.getMaxExecuteTime(), HttpChannelServlet.getPerExecuteTime());
		ExampleApp.get("HttpChannel?action=flowslow&ms=0", null);
		awaitOnline(0);
		assertEquals(2, HttpChannelServlet.getTotalExecuteNum());

		// With a limit of 1, a request is refused once two are in flight; it is not counted.
		FrameworkConstant.setActionOnlineNumber(1);
		Thread first = slow(2000);
		awaitOnline(1);
		Thread second = slow(1000);
		awaitOnline(2);
		ExampleApp.Response r = ExampleApp.get("HttpChannel?action=flowslow&ms=0", null);
		assertTrue(r.body, r.body.contains("当前并发在线数已超过最大值：2"));
		first.join();
		second.join();
		awaitOnline(0);
		assertEquals(4, HttpChannelServlet.getTotalExecuteNum());
	}
}
