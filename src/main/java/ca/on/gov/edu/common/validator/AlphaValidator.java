/*
 * Rejects a submitted value that StringUtil.isAlpha does not accept, raising a ValidatorException
 * whose message is the bundle text for INVALID_CHARACTER.
 */
package ca.on.gov.edu.common.validator;

import ca.on.gov.edu.common.util.StringUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

public class AlphaValidator extends AbstractValidator {
	  public static final String MSG_KEY = "INVALID_CHARACTER";

	  public void validate(FacesContext context, UIComponent component, Object obj) 
	    throws ValidatorException {
	    // The value is cast directly, so a non-String value throws ClassCastException instead of
	    // producing a validation message.
	    String text = (String)obj;
	    if (!isAlpha(text)) {
	        throw new ValidatorException(
	        		createFacesMessage(MSG_KEY, context));	      
	    }
	  }

	  private static boolean isAlpha(String text) {	   
	    if(StringUtil.isAlpha(text)){
	    	return true;
	    }else{
	    	return false;
	    }
	  }
	}
