package ca.on.gov.edu.common.exception;

/**
 * System exception that is not critical; its incident id is prefixed with "T_".
 */
public class NonCriticalSystemException extends SystemException {

	/**
	 * Detected anywhere in the cause chain, even when wrapped in a FacesException.
	 */
	private static final long serialVersionUID = -4196120412706873437L;
}
