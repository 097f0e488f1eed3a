/*
 * Declares the "report" service in a subpackage of the scanned package. Its summary method is
 * published with an AJAX dispatch and an empty url.
 */
package example.service.report;

import com.telrabex.frameext.business.service.annotate.Dispatch;
import com.telrabex.frameext.business.service.annotate.DispatchType;
import com.telrabex.frameext.business.service.annotate.Service;

/**
 * 报表服务，位于子包中。
 */
@Service(name = "report")
public class ReportService {

	@Dispatch(type = DispatchType.AJAX, url = "")
	public String summary() {
		return "{}";
	}
}
