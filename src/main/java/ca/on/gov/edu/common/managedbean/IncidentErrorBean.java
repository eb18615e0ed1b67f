/*
 * Backs an error page by reading the incident id from the sfaIncidentId cookie and then expiring
 * that cookie. isCritial treats a missing id, or one starting with T_, as non-critical. Any other
 * id counts as critical.
 */
package ca.on.gov.edu.common.managedbean;

import ca.on.gov.edu.common.web.util.CookieUtils;

import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IncidentErrorBean extends AbstractManagedBean {

  private static final long serialVersionUID = -3177400163281209774L;

  private String incidentId = null;

  public IncidentErrorBean() {
    super();
  }

  @Override
  public String onload() {
    return null;
  }
  
  public boolean isCritial() {
    boolean b = true;
    
    String id = this.getIncidentId();
    if(id == null) {
      b = false;
    }
    else {
      // incidentId start with "T_" means it is not critical error
      if(id.startsWith("T_"))
        b = false;
    }
    
    return b;
  }

  public String getIncidentId() {
    // Once an id is found it is cached, so the cookie is read and expired at most once per bean.
    // While no cookie exists, each call looks again.
    if(this.incidentId != null)
      return this.incidentId;
    
    FacesContext ctx = FacesContext.getCurrentInstance();
    HttpServletRequest request = (HttpServletRequest)ctx.getExternalContext().getRequest();
    
    // read the incident id from its cookie, then clear the cookie
    Cookie idCookie = CookieUtils.getCookie(request, "sfaIncidentId");
    if(idCookie != null) {
      this.incidentId = idCookie.getValue();
      // clean cookie
      idCookie.setValue("");
      idCookie.setPath("/");
      idCookie.setSecure(false);
      idCookie.setMaxAge(0);
      HttpServletResponse response = (HttpServletResponse)ctx.getExternalContext().getResponse();
      response.addCookie(idCookie);
    }
    
    return this.incidentId;
  }

}
