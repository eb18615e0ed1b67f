package ca.on.gov.edu.common.exception;

/**
 * Thrown when a posted page token differs from the one in the session (a form posted from another tab).
 */
public class PageTokenDifferenceException extends SystemException {

	/**
	 * An incident caused by it gets a cookie value ending in "-MT".
	 */
	private static final long serialVersionUID = 6046358221675419914L;
}
