/*
 * Attaches a log4j appender to Log4jLog's logger and logs one bean per level through
 * BusinessLogger. It then checks each written level and message, and that every event was written
 * off the calling thread. The queue lets the test wait for events that pool threads write later.
 */
package com.telrabex.framework.log.businesslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrabex.test.ExampleApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** With the example's ThreadPoolService and BusinessLogService, Log4jLog writes each bean on the pool. */
public class BusinessLoggerTest {

	@Test
	public void handlersWriteEachBeanAtItsLevelOnThePool() throws Exception {
		ExampleApp.start();
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		Logger.getLogger(Log4jLog.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				events.add(Thread.currentThread().getName() + ": " + event.getLevel() + " " + event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});

		// written[i] is the log4j level expected for levels[i]: FATAL is written as ERROR, while
		// WARNING, lower-case debug and null fall back to INFO.
		String[] levels = { "DEBUG", "ERROR", "FATAL", "WARNING", "INFO", "debug", null };
		String[] written = { "DEBUG", "ERROR", "ERROR", "INFO", "INFO", "INFO", "INFO" };
		for (int i = 0; i < levels.length; i++) {
			BusinessLogBean bean = new BusinessLogBean(levels[i], "orders", "T_ORDER", "k" + i, "update", null, "7",
					"Ann", "2024-05-01", "127.0.0.1", "changed", "e1", "e2", "T_EXT", "mysql");
			assertEquals(1, BusinessLogger.log(bean));
		}
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < levels.length; i++) {
			// Waits up to ten seconds per event because the pool writes them later; events may
			// arrive in any order, hence the contains check below.
			String e = events.poll(10, TimeUnit.SECONDS);
			assertFalse("handlers run on the pool: " + e, e.startsWith(Thread.currentThread().getName() + ": "));
			// The thread-name prefix is stripped so only the level and message are compared.
			got.add(e.substring(e.indexOf(": ") + 2));
		}
		for (int i = 0; i < levels.length; i++) {
			assertTrue(got.toString(), got.contains(written[i] + " Level=" + levels[i]
					+ ", [ModelName=orders, Contents=changed], Key=k" + i
					+ ", [IP=127.0.0.1, OpNo=7, OpName=Ann, OpTime=2024-05-01, OperateType=update], "
					+ "[Simpledbtype=mysql, TableName=T_ORDER], [Extid=e1, ExtNo=e2, ExtTable=T_EXT]"));
		}
	}
}
