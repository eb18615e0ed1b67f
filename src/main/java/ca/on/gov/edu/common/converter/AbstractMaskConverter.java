/*
 * Base JSF converter for display-only output, where subclasses turn a value into text and mask it
 * only when maskRequired is set. Conversion back from the page returns the submitted text
 * unchanged.
 */
package ca.on.gov.edu.common.converter;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public abstract class AbstractMaskConverter implements Converter, Serializable {

  private static final long serialVersionUID = -7075985511643775836L;

  private boolean isMaskRequired;
  
  public boolean isMaskRequired() {
    return isMaskRequired;
  }

  public void setMaskRequired(boolean isMaskRequired) {
    this.isMaskRequired = isMaskRequired;
  }

  public String getAsString(FacesContext ctx, UIComponent component, Object value) throws ConverterException{
    String s = convert(value);
    // A null from convert skips masking, so mask is never called with null from here.
    if(isMaskRequired && s != null) {
      return mask(s);
    }
    else {
      return s;
    }
  }
  
  protected abstract String convert(Object obj);
  
  protected abstract String mask(String s);
  
  public Object getAsObject(FacesContext ctx, UIComponent component, String text) {
    return text;
  }
}
