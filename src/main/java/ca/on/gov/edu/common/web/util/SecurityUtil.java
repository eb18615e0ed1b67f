/*
 * Removes a user's authentication state at the end of a request. cleanAll first clears the Spring
 * Security context and invalidates the HTTP session, then revokes WebSphere SSO cookies and
 * expires the server's session and SSO cookies on the response. Each step catches and logs its own
 * exceptions, so cookie clearing still runs when clearing the context failed. The FacesContext
 * overload takes the request and response from JSF.
 */
package ca.on.gov.edu.common.web.util;

import com.ibm.websphere.security.WSSecurityHelper;

import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityUtil {


	private static Log log = LogFactory.getLog(SecurityUtil.class);


	public static void cleanAll(FacesContext facesContext) {
		// A null context is only logged; nothing is cleared.
		if (facesContext == null) {
			log.error("facesContext is null!");
		}
		else {
			HttpServletRequest request = (HttpServletRequest) facesContext.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse) facesContext.getExternalContext().getResponse();
			cleanAll(request, response);
		}
	}

	public static void cleanAll(HttpServletRequest request,
			HttpServletResponse response) {
		clearSecurityContext(request);

		clearSecurityCookies(request, response);
	}

	public static void clearSecurityCookies(HttpServletRequest request,
			HttpServletResponse response) {

		try {
			// Shares the try with the loop, so if revocation throws, no cookies are expired below.
			WSSecurityHelper.revokeSSOCookies(request, response);

			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					String cookieName = cookie.getName();
					if ( log.isDebugEnabled() ) {
						log.debug(cookieName + ", path=" + cookie.getPath() + ", domain=" + cookie.getDomain());
					}

					// Only the server's own session and SSO cookies are expired
					if ( "LtpaToken2".equalsIgnoreCase(cookieName) 
							|| "JSESSIONID".equalsIgnoreCase(cookieName) 
							|| "WASPostParam".equalsIgnoreCase(cookieName)
							) {
						// An empty value with max age 0 asks the browser to delete the cookie. The
						// path is set to "/" because cookies read from a request carry no path,
						// and deletion only matches a stored cookie with the same path and domain.
						cookie.setValue("");
						cookie.setPath("/");
						cookie.setSecure(true);
						cookie.setMaxAge(0);
						response.addCookie(cookie);

						if ( log.isDebugEnabled() ) {
							log.debug(cookieName + " deleted.");
						}
					}
				}

			}
		}
		catch (Exception ex) {
			log.error("clearSecurityCookies()", ex);
		}
	}

	public static void clearSecurityContext(HttpServletRequest request) {

		try {
			// Clears only the context bound to the current thread; other threads of the same user
			// are untouched.
			SecurityContextHolder.clearContext();
			if ( log.isDebugEnabled() ) {
				log.debug("Done with SecurityContextHolder.clearContext");
			}

			// Passing false avoids creating a new session just to invalidate it; with no session
			// this step does nothing.
			HttpSession session = request.getSession(false);
			if (session != null) {
				if ( log.isDebugEnabled() ) {
					log.debug("session to be invalidated:" + session.getId());
				}
				session.invalidate();
			}
		}
		catch (Exception ex) {
			log.error("clearSecurityContext()", ex);
		}
	}

}
