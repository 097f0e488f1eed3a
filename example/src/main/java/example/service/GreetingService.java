/*
 * Declares the "greeting" service that the scanner publishes from its @Service. Its public methods
 * carry their dispatch settings, and count has none.
 */
package example.service;

import com.telrabex.frameext.business.service.annotate.Dispatch;
import com.telrabex.frameext.business.service.annotate.DispatchType;
import com.telrabex.frameext.business.service.annotate.Service;

/**
 * 问候服务：ServiceScanner按@Service登记，各public方法的@Dispatch为其转发设置。
 */
@Service(name = "greeting", description = "greets a visitor")
public class GreetingService {

	@Dispatch(url = "forms/hello.html")
	public String hello(String name) {
		return "Hello, " + name + "!";
	}

	@Dispatch(type = { DispatchType.FORWARD, DispatchType.REDIRECT }, url = { "/support/helper.jsp", "/index.html" }, returnValue = { 1, 2 })
	public int save(String name) {
		// A null name returns 2, which the @Dispatch pairs with the redirect to /index.html. Any
		// other name returns 1, which forwards to /support/helper.jsp.
		return name == null ? 2 : 1;
	}

	public int count() {
		return 1;
	}

	private String trimmed(String name) {
		return name.trim();
	}
}
