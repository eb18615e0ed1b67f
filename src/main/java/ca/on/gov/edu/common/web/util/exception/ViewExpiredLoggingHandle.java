/*
 * Handles JSF ViewExpiredException by writing two info log lines and returning the incident id
 * unchanged. The first line gives the client address and view state, and the second gives a
 * SHA-256 digest of the JSESSIONID cookie. It is the last handle the decorator tries.
 */
package ca.on.gov.edu.common.web.util.exception;

import ca.on.gov.edu.common.util.ExceptionDetector;
import ca.on.gov.edu.common.web.util.CookieUtils;

import java.security.MessageDigest;

import javax.faces.application.ViewExpiredException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewExpiredLoggingHandle implements ExceptionLoggingHandle {
	private static Log	log	= LogFactory.getLog(ViewExpiredLoggingHandle.class);

	public boolean isTargetCause(String incidentId, Throwable throwable) {
		// Unlike the other handles, this one does not reject a null incident id, so the log lines
		// may show [null].
		if (new ExceptionDetector().isCausedBy(throwable, ViewExpiredException.class)) {
			return true;
		}
		return false;
	}

	public String handle(String incidentId, Throwable throwable, HttpServletRequest request, HttpServletResponse response) {
		// When info logging is off, this whole block is skipped, including the cookie lookup and
		// hashing.
		if (log.isInfoEnabled()) {
			String requestInfo = "request is null~!";
			if (request != null) {
				requestInfo = stripLineBreaks(request.getRemoteAddr()) + " - ["
						+ stripLineBreaks(request.getParameter("javax.faces.ViewState")) + "]";
			}
			log.info("detect ViewExpiredException - [" + incidentId + "] - " + requestInfo);
			log.info("JSESSIONID for [" + incidentId + "] = " + getJSessionId(request));
		}
		return incidentId;
	}

	private String getJSessionId(HttpServletRequest request) {
		try {
			Cookie cookie = CookieUtils.getCookie(request, "JSESSIONID");
			if (cookie == null || cookie.getValue() == null) {
				return "";
			}
			// The cookie value is logged only as a hex digest: 32 hash bytes give 64 lowercase hex
			// characters.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(cookie.getValue().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// The mask turns the signed byte into a value from 0 to 255, so byte -1 prints as
				// ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure is logged, and the method falls back to an empty string.
			log.error("fail to get JSESSIONID from request - ", e);
		}
		return "";
	}

	private static String stripLineBreaks(String value) {
		if (value == null) {
			return null;
		}
		// CR and LF become underscores so request values cannot start a new log line; a null value
		// is returned as null.
		return value.replace('\r', '_').replace('\n', '_');
	}
}
