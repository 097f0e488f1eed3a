/*
 * Sends requests through ExampleApp to the HttpChannel servlet and checks the rendered page,
 * status or redirect location. It covers a configured action, missing and unknown actions, and
 * each return code of flowroute. One test builds a RequestDataContext directly to see which values
 * getOutputResult reports.
 */
package com.telrabex.framework.channel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrabex.framework.actions.ActionContextDataBean;
import com.telrabex.framework.context.RequestDataContext;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** A request to a configured action is answered by its destination. */
public class HttpChannelServletTest {

	private static ExampleApp.Response get(String query) throws Exception {
		return ExampleApp.get("HttpChannel" + query, null);
	}

	private static void page(String query, String expected) throws Exception {
		ExampleApp.page("HttpChannel" + query, null, expected);
	}

	@Test
	public void actionRequestReachesItsFormDestination() throws Exception {
		page("?action=hello&name=Ann", "<p>Hello, Ann!</p>");
	}

	@Test
	public void outputResultListsTheOutputDataBesidePlainValues() {
		// getOutputResult lists only beans flagged as output; the plain value set through setValue
		// is left out.
		RequestDataContext rdc = new RequestDataContext(null);
		ActionContextDataBean out = new ActionContextDataBean();
		out.setOutput(true);
		rdc.setActionContextDataBean("out", out);
		rdc.setValue("plain", "v");
		assertEquals(java.util.Collections.singletonList(out), rdc.getOutputResult());
	}

	@Test
	public void declaredDataComesFromTheRequest() throws Exception {
		// A scalar's default stands in only when it is absent; an array takes every value and no default.
		page("?action=flowroute", "code=1 who=nobody tags=-");
		// who= sends an empty value, which counts as present, so the default nobody does not
		// apply; the repeated tag fills the array in order.
		page("?action=flowroute&who=&tag=a&tag=b", "code=1 who= tags=a,b");
	}

	@Test
	public void returnCodeChoosesTheDestination() throws Exception {
		page("?action=flowroute&code=2", "The flow page.");
		ExampleApp.Response r = get("?action=flowroute&code=3");
		assertEquals(302, r.status);
		// Only the path suffix is checked, so the part of the location before /example is not
		// pinned.
		assertTrue(r.location, r.location.endsWith("/example/flow/page.html"));
		page("?action=flowroute&code=7", "other code=7");
		// -2: the "error" destination, else the plain page; -1: a step that throws.
		page("?action=flowroute&code=0", "business error, code=0");
		page("?action=flowplain", "执行业务逻辑错误，没有配置error转向。");
		page("?action=flowroute&code=x", "执行业务逻辑错误。");
	}

	@Test
	public void missingOrUnknownActionGetsItsErrorPage() throws Exception {
		page("", "需要 [action] 参数。");
		page("?action=nosuch", "所调用业务逻辑没有找到，请重新登录后再试。");
		// The forward is global framework state, so it is reset in finally to keep the usual
		// unknown-action page for other tests.
		FrameworkConstant.setBizRunErrorForward("/flow/page.html");
		try {
			page("?action=nosuch", "The flow page.");
		} finally {
			FrameworkConstant.setBizRunErrorForward(null);
		}
	}
}
