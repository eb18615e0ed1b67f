/*
 * Rejects a submitted value that StringUtil.isISO88593 does not accept, using the same
 * INVALID_CHARACTER bundle message as the alpha check.
 */
package ca.on.gov.edu.common.validator;

import ca.on.gov.edu.common.util.StringUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

public class ISO88593Validator extends AbstractValidator {
	  public static final String MSG_KEY = "INVALID_CHARACTER";

	  public void validate(FacesContext context, UIComponent component, Object text) 
	    throws ValidatorException {
	    // As in the alpha check, a non-String value fails the cast with ClassCastException.
	    if (!isISO88593((String) text)) {
	      throw new ValidatorException(
	    		  createFacesMessage(MSG_KEY, context));
	    }
	  }

	  private boolean isISO88593(String text) {		
	    return StringUtil.isISO88593(text);
	  }
}
