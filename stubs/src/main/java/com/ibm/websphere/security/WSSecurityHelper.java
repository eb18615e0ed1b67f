/*
 * Stand-in for WebSphere's com.ibm.websphere.security.WSSecurityHelper: WebSphere, the host
 * application server, cannot be had here. Only the member that the library calls is present.
 */
package com.ibm.websphere.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WSSecurityHelper {

	/**
	 * Expires the LtpaToken and LtpaToken2 single sign-on cookies that the request carries.
	 */
	public static void revokeSSOCookies(HttpServletRequest request, HttpServletResponse response) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return;
		}
		for (Cookie cookie : cookies) {
			if ("LtpaToken".equals(cookie.getName()) || "LtpaToken2".equals(cookie.getName())) {
				Cookie expired = new Cookie(cookie.getName(), "");
				expired.setPath("/");
				expired.setMaxAge(0);
				response.addCookie(expired);
			}
		}
	}
}
