package ca.on.gov.edu.common.util;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Reads the current caller from Spring Security.
 */
public class UserCredentialHelper {

	/** The name of the current authentication, or null when there is none. */
	public static String getCallerId() {
		// The holder is per thread by default, so this reads the authentication of the current
		// request's thread.
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		return auth == null ? null : auth.getName();
	}
}
