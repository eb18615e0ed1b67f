package ca.on.gov.edu.common.exception;

/**
 * Unchecked exception for system failures that the user cannot correct.
 */
public class SystemException extends RuntimeException {

	/**
	 * Unchecked, so it passes through methods such as submit without a throws clause.
	 */
	private static final long serialVersionUID = 2409338736493307375L;
}
