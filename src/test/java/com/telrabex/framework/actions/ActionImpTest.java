/*
 * Calls the flowcheck action over HTTP and compares the page, which prints the trail of stages
 * reached, the failure class, and the error code and message. n chooses the outcome: 5 passes
 * every stage, 13 fails after performExecute, x and -1 stop at verifyParameters, and 100 stops at
 * verifyRools.
 */
package com.telrabex.framework.actions;

import com.telrabex.framework.service.MessageService;
import com.telrabex.test.ExampleApp;

import org.junit.Test;

/** ActionImp's stages in order, and the error codes and texts of a failing stage. */
public class ActionImpTest {

	private static void page(String query, String expected) throws Exception {
		ExampleApp.page("HttpChannel?action=flowcheck" + query, null, expected);
	}

	@Test
	public void stagesRunInOrder() throws Exception {
		// setRequestToActionContext brings the undeclared "extra" in
		page("&n=5&extra=e", "trail=verifyParameters;verifyRools;performExecute; failed= errCode= errMsg=null extra=e<");
		page("&n=13", "trail=verifyParameters;verifyRools;performExecute;doException;! failed=example.flow.Checked"
				+ " errCode=FLOW-0013 errMsg=13 is not accepted");
	}

	@Test
	public void failedChecksStopWithTheirCodes() throws Exception {
		// The app is started first so MessageService is loaded before its text is read for the
		// expected page.
		ExampleApp.start();
		page("&n=x", "trail=verifyParameters;! failed=example.flow.Checked errCode=FRAMEWORK-ERROR-00001 errMsg="
				+ MessageService.getMessage("FRAMEWORK-ERROR-00001") + " ");
		page("&n=-1", "trail=verifyParameters;! failed=example.flow.Checked errCode=null errMsg=null");
		page("&n=100", "trail=verifyParameters;verifyRools;! failed=example.flow.Checked errCode=FRAMEWORK-ERROR-00002 errMsg=规则引擎执行异常");
	}
}
