/*
 * Shared page helpers. It flips the UI language between English and French and redirects back to
 * the same page. It also reports the current date and time, both raw and formatted. onload does
 * nothing and returns null.
 */
package ca.on.gov.edu.common.managedbean;

import ca.on.gov.edu.common.web.util.LocaleUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonTaskBean extends AbstractManagedBean {
    
  private static final long serialVersionUID = -1066303969451839695L;

  @Deprecated
  private AbstractManagedSessionBean managedSessionBean;
  
  public CommonTaskBean() {
    super();
  }
  
  public void switchLocale() {
    //get current language
    //switch language
    String targetLng = "en";
    // French switches to English. Anything else, English included, switches to French.
    if (LocaleUtil.isFrench())
      targetLng = "en";
    else
      targetLng = "fr";
    
    //set language, then redirect
    FacesContext context = FacesContext.getCurrentInstance();
    HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
    HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();  
    LocaleUtil.setLanguage(request, response, targetLng);
    
    // getRequestURI carries no query string, so existing request parameters are dropped and only
    // commonTask=Y is appended.
    String targetUrl = request.getRequestURI();
    if (log.isDebugEnabled())
      log.debug("targetUrl=" + targetUrl);
    
    try {
      response.sendRedirect(targetUrl + "?commonTask=Y"); 
      // responseComplete tells JSF not to render the view, since the redirect has already been
      // sent.
      context.responseComplete();
    } catch (Exception e) {
      // A failed redirect is only logged, and the language already set by LocaleUtil stays
      // changed.
      log.info("switchLocale - ", e);
    }
  }

  public Date getCurrentDateTime() {
    Calendar c = Calendar.getInstance();
    return c.getTime();
  }

  public String getCurrentDateTimeDisplay() {
    // Both date and time use the LONG style in the JVM default locale, not the page locale.
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    return df.format(this.getCurrentDateTime());
  }

  @Override
  public String onload() {
    return null;
  }

  @Deprecated
  public AbstractManagedSessionBean getManagedSessionBean() {
    return managedSessionBean;
  }

  @Deprecated
  public void setManagedSessionBean(AbstractManagedSessionBean managedSessionBean) {
    this.managedSessionBean = managedSessionBean;
  }
}
