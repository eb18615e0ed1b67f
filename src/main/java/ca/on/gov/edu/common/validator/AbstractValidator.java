/*
 * Builds error-severity FacesMessages for validators from message keys: the text comes from the
 * application's configured message bundle, for the current view root's locale, loaded with the
 * context class loader, and the same text fills both summary and detail.
 */
package ca.on.gov.edu.common.validator;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;

import org.apache.myfaces.shared_impl.util.ClassUtils;

/**
 *  This abstract validator loads error messages from the application's message bundle.
 */
public abstract class AbstractValidator implements Validator {

	protected FacesMessage createFacesMessage(String msgKey, FacesContext context) {
		String msg = getMessageText(msgKey, context);

		FacesMessage facesMessage = new FacesMessage();
		facesMessage.setSummary(msg);
		facesMessage.setDetail(msg);
		facesMessage.setSeverity(FacesMessage.SEVERITY_ERROR);

		return facesMessage;
	}

	protected String getMessageText(String msgKey, FacesContext context) {

		ResourceBundle resourceBundle = getResourceBundle(getBundleName(context),

		getLocale(context), context);
		String msg = null;

		try {
			msg = resourceBundle.getString(msgKey);
		} catch (MissingResourceException e) {
			// A key absent from the bundle yields a placeholder rather than an exception, e.g. key
			// INVALID_CHARACTER gives "INVALID_CHARACTER not found".
			return msgKey + " not found";
		}

		return msg;
	}

	protected ResourceBundle getResourceBundle(String bundleName, Locale locale, FacesContext context) {
		// The context argument is not used here; it is available to overriding subclasses.
		return ResourceBundle.getBundle(bundleName, locale, ClassUtils.getContextClassLoader());
	}

	protected String getBundleName(FacesContext context) {
		return context.getApplication().getMessageBundle();
	}

	protected Locale getLocale(FacesContext context) {
		return context.getViewRoot().getLocale();
	}
}
