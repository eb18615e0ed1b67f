/*
 * Appends -MT to the incident id when ExceptionDetector reports the error as caused by
 * PageTokenDifferenceException. ExceptionLoggingDecorator tries it third, after the non-critical
 * and bookmark handles.
 */
package ca.on.gov.edu.common.web.util.exception;

import ca.on.gov.edu.common.exception.PageTokenDifferenceException;
import ca.on.gov.edu.common.util.ExceptionDetector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultiTabLoggingHandle implements ExceptionLoggingHandle {
	public static final String	PAGE_TOKEN_INCIDENT_ID_SUFFIX	= "-MT";

	public boolean isTargetCause(String incidentId, Throwable throwable) {
		// A null id is rejected here so that handle never builds the text "null-MT".
		if (incidentId == null) {
			return false;
		}
		if (new ExceptionDetector().isCausedBy(throwable, PageTokenDifferenceException.class)) {
			return true;
		}
		return false;
	}

	public String handle(String incidentId, Throwable throwable, HttpServletRequest request, HttpServletResponse response) {
		return incidentId + PAGE_TOKEN_INCIDENT_ID_SUFFIX;
	}
}
