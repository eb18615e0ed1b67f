/*
 * Tags an incident id when ExceptionDetector reports the error as caused by
 * ApplicationRefererException, appending -BM. It is the second handle that
 * ExceptionLoggingDecorator tries.
 */
package ca.on.gov.edu.common.web.util.exception;

import ca.on.gov.edu.common.exception.ApplicationRefererException;
import ca.on.gov.edu.common.util.ExceptionDetector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkLoggingHandle implements ExceptionLoggingHandle {
	public static final String	BOOKMARK_INCIDENT_ID_SUFFIX	= "-BM";

	public boolean isTargetCause(String incidentId, Throwable throwable) {
		// A null id never matches, so handle never has to append to null.
		if (incidentId == null) {
			return false;
		}
		if (new ExceptionDetector().isCausedBy(throwable, ApplicationRefererException.class)) {
			return true;
		}
		return false;
	}

	public String handle(String incidentId, Throwable throwable, HttpServletRequest request, HttpServletResponse response) {
		return incidentId + BOOKMARK_INCIDENT_ID_SUFFIX;
	}
}
