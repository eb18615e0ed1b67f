/*
 * Prefixes T_ to the incident id when the error is caused by NonCriticalSystemException. It is the
 * first handle ExceptionLoggingDecorator consults, so it takes precedence over the other rules.
 */
package ca.on.gov.edu.common.web.util.exception;

import ca.on.gov.edu.common.exception.NonCriticalSystemException;
import ca.on.gov.edu.common.util.ExceptionDetector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NonCriticalSystemExceptionLoggingHandle implements ExceptionLoggingHandle {
	public static final String	TIMEOUT_INCIDENT_ID_PREFIX	= "T_";

	public boolean isTargetCause(String incidentId, Throwable throwable) {
		if (incidentId == null) {
			return false;
		}

		if (new ExceptionDetector().isCausedBy(throwable, NonCriticalSystemException.class)) {
			return true;
		}
		return false;
	}

	public String handle(String incidentId, Throwable throwable, HttpServletRequest request, HttpServletResponse response) {
		// For example, incident id 4821 becomes T_4821; this rule adds a prefix where the other
		// rules add suffixes.
		return TIMEOUT_INCIDENT_ID_PREFIX + incidentId;
	}
}
