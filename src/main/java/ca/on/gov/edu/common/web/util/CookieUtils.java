/*
 * Finds a request's cookie by name, and adds a cookie to a response with its secure flag set as
 * asked.
 */
package ca.on.gov.edu.common.web.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtils {

	/** The request's cookie of that name, or null. */
	public static Cookie getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// getCookies yields null when the request carries no cookies, hence the check. If several
		// cookies share a name, the first one wins.
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName())) {
					return cookie;
				}
			}
		}
		return null;
	}

	public static void addCookie(HttpServletResponse response, Cookie cookie, boolean secure) {
		// The flag is set on every call, so passing false clears a flag set earlier on the same
		// Cookie.
		cookie.setSecure(secure);
		response.addCookie(cookie);
	}
}
