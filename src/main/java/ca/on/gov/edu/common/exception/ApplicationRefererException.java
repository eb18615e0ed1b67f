package ca.on.gov.edu.common.exception;

/**
 * Thrown when a page is reached from an unexpected referer, for example a bookmark.
 */
public class ApplicationRefererException extends SystemException {

	/**
	 * An incident caused by it gets a cookie value ending in "-BM".
	 */
	private static final long serialVersionUID = -1850604436532569025L;
}
