package ca.on.gov.edu.common.web.util.exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface ExceptionLoggingHandle {
	public abstract boolean isTargetCause(String incidentId, Throwable throwable);

	public abstract String handle(String incidentId, Throwable throwable, HttpServletRequest request, HttpServletResponse response);
}
