package ca.on.gov.edu.common.web.jsf.component;

import javax.faces.context.FacesContext;

/**
 *  Space for creating JSF functions to implement complex scenarios in EL (e.g. EL functions, value binding)
 * 
 *  Functions and decription:
 *      lb:concat(s1, s2) : returns concatenated strings s1 + s2, with null strings replaced with empty strings 
 * 
 */
public class JsfFunctions
{
    /** Concatenates strings, replacing null by empty string */
    public static String concat(String str1, String str2)
    {
        // A null on either side counts as empty, e.g. concat(null, "x") returns "x" and
        // concat(null, null) returns "".
        return (str1 == null ? "" : str1).concat(str2 == null ? "" : str2);
    }
    
	// Tells whether any message is queued for the given client id.
	public static boolean hasMessage(String id) {
		// Looks only at messages for this client id, and must run inside a JSF request that has a
		// current FacesContext.
		return FacesContext.getCurrentInstance().getMessages(id).hasNext();
	}
}
