/*
 * Contract for one incident-id rule: isTargetCause decides whether the rule applies, and handle
 * returns the id to use.
 */
package ca.on.gov.edu.common.web.util.exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExceptionLoggingHandle {
	boolean isTargetCause(String incidentId, Throwable throwable);

	String handle(String incidentId, Throwable throwable, HttpServletRequest request, HttpServletResponse response);
}
