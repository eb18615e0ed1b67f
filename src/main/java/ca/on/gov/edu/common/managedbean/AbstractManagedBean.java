package ca.on.gov.edu.common.managedbean;

import ca.on.gov.edu.common.web.util.LocaleUtil;

import java.util.Locale;
import java.util.UUID;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for page beans. Each subclass must supply onload(), and the base offers locale helpers and
 * a per-page token check.
 */
public abstract class AbstractManagedBean {
  
  protected Log log = LogFactory.getLog(this.getClass());
  
  @Deprecated
  public static final String OUTCOME_NAME_ONLOAD_ERROR = "onload_error";

  @Deprecated
  public static final String OUTCOME_NAME_SYSTEM_ERROR = "system_error";
  
  public static final String OUTCOME_NAME_APP_ERROR = "error";
  
  public static final String OUTCOME_NAME_SUCCESS = "success"; 
  
  public static final String OUTCOME_NAME_SELF = "self"; 

  public static final String LANGUAGE_NAME_ENGLISH = "English";

  public static final String LANGUAGE_NAME_FRENCH = "French";

  /**
   * There is one session slot. Saving a token for any page replaces the previous one, so only the
   * most recently tokenized page validates.
   */
  public static final String PAGE_TOKEN_KEY = "SFA_PAGE_TOKEN";
  
  /**
   * each time view user screen, call onload method first.
   * @return String
   */
  public abstract String onload();
  
  public String getLanguage() {
    return LocaleUtil.getLanguage();
  }
    
  public Locale getCurrentLocale() {
    return LocaleUtil.getCurrentLocale();
  }

  public boolean isFrench() {
    return LocaleUtil.isFrench();
  }
  
  // GUID for the current page response; the same value is stored in the session
  // under PAGE_TOKEN_KEY
  private String pageToken;
  
  /**
   * @return the pageToken
   */
  public String getPageToken() {
    return pageToken;
  }

  /**
   * @param pageToken the pageToken to set
   */
  public void setPageToken(String pageToken) {
    this.pageToken = pageToken;
  }

  /**
   * Generates a new page token and stores it in the session and in this bean
   */
  protected void savePageToken() {
    FacesContext ctx = FacesContext.getCurrentInstance();
    HttpServletRequest request = (HttpServletRequest)ctx.getExternalContext().getRequest();
    
    // The same value goes to both the session and this bean, so a later isValidPageToken() on this
    // bean matches until another save.
    String pageToken = this.generatePageToken();
    request.getSession().setAttribute(PAGE_TOKEN_KEY, pageToken);
    this.setPageToken(pageToken);
  }
  
  protected String generatePageToken() {
    return UUID.randomUUID().toString();
  }
  
  /**
   * Checks the page token against the one stored in the session
   */
  protected boolean isValidPageToken() {
    String pageToken = this.getPageToken();
    
    // A bean that never received a token is always invalid.
    if (pageToken == null)
      return false;
    
    FacesContext ctx = FacesContext.getCurrentInstance();
    HttpServletRequest request = (HttpServletRequest)ctx.getExternalContext().getRequest();
    
    // getSession() creates a session if none exists. A new session has no token, so the check
    // fails.
    String sessionToken = (String)request.getSession().getAttribute(PAGE_TOKEN_KEY);
    
    if (pageToken.equals(sessionToken))
      return true;
    else
      return false;    
  }
}
