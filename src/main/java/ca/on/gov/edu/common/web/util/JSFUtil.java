package ca.on.gov.edu.common.web.util;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class JSFUtil {

	/** The servlet request of the current FacesContext. */
	public static HttpServletRequest getHttpServletRequest() {
		// Needs a current FacesContext; outside a JSF request getCurrentInstance returns null.
		return (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
	}
}
