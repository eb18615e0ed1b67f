package ca.on.gov.edu.common.exception;

/**
 * Checked exception for business errors that the application reports to the user.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = -5417931960470384566L;

	/**
	 * The message is meant for the user; ListBean shows it as a FacesMessage.
	 */
	public ApplicationException(String message) {
		super(message);
	}
}
