/*
 * Handles fatal servlet-level errors under an incident id. The short overload makes a random id
 * and passes it to the full overload. That one logs the error, clears the security context and
 * cookies, and stores the id returned by ExceptionLoggingDecorator in a cookie for the client.
 */
package ca.on.gov.edu.common.web.util;

import ca.on.gov.edu.common.web.FatalErrorLogger;
import ca.on.gov.edu.common.web.util.exception.ExceptionLoggingDecorator;

import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FatalErrorHelper {
	private static final Log log = LogFactory.getLog(FatalErrorHelper.class);

	public static final String INCIDENT_ID_COOKIE = "sfaIncidentId";

	public static final String TIMEOUT_INCIDENT_ID_PREFIX = "T_";
	
	public static final String PAGE_TOKEN_INCIDENT_ID_SUFFIX = "-MT";
	
	public static final String BOOKMARK_INCIDENT_ID_SUFFIX = "-BM";

	/**
	 * Gives a random type 4 UUID string of 36 characters in 8-4-4-4-12 hex groups.
	 */
	public static String generateIncidentId() {
		String id = UUID.randomUUID().toString();

		if ( log.isDebugEnabled() ) {
			log.debug("new incidentId - " + id);
		}

		return id;
	}

	/**
	 * Handles an exception from the servlet level: logs it, clears the security
	 * state and writes the incident id to a cookie.
	 */
	public static void handleException(String parentUUID, Throwable ex,
			HttpServletRequest request, HttpServletResponse response) {
		FatalErrorLogger.handleFatalException(parentUUID, ex, log, request);

		// Security cleanup runs before the incident cookie is added, so both the expired session
		// cookies and the incident cookie go out on the same response.
		SecurityUtil.cleanAll(request, response);

		String incidentId = ExceptionLoggingDecorator.handle(parentUUID, ex, request, response);
		try {
			// A null id is written as an empty cookie value; cookie errors are only logged so they
			// cannot escape error handling.
			Cookie incidentCookie = new Cookie(FatalErrorHelper.INCIDENT_ID_COOKIE, incidentId == null ? "": incidentId);
			incidentCookie.setPath("/");
			CookieUtils.addCookie(response, incidentCookie, false);
		} 
		catch (Exception cookieEx) {
			log.error("Failed to write incident id [" + incidentId + "] to cookie", cookieEx);
		}
		
	}

	public static String handleException(Throwable ex,
			HttpServletRequest request, HttpServletResponse response) {
		String incidentId = generateIncidentId();
		// The caller gets the generated id, while the cookie holds whatever
		// ExceptionLoggingDecorator.handle returned.
		handleException(incidentId, ex, request, response);

		return incidentId;
	}
}
