/*
 * Checks that the user name in the Spring Security context stored in the HTTP session matches the
 * container's remote user for the request, and removes that context from the session when they
 * differ. Unless the ltpaRenewDisabled init parameter is "true", it first stores the container
 * user id in the session under UID_KEY_IN_SESSION, the first time one is seen. If the check
 * throws, the context is also removed. The request is then passed on down the chain.
 */
package ca.on.gov.edu.common.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Check that Spring Security and Websphere security are working synchronously
 */
public class SSOFilter implements Filter {

  private static Log logger = LogFactory.getLog(SSOFilter.class);
  /**
   * Session attribute that holds the first container user id seen for the session; this filter
   * writes it only while it is absent and never reads it back.
   */
  public static String UID_KEY_IN_SESSION = "seal_session_key_uid";
  private FilterConfig filterConfig;

  /**
   * Stays false unless init finds the init parameter "ltpaRenewDisabled" equal to "true"; when
   * true, doFilter skips storing the user id.
   */
  private boolean ltpaRenewDisabled = false;

  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    HttpServletRequest req = (HttpServletRequest)request;
    // getSession(false) never creates a session, so session may be null; both helpers return or
    // log without touching a null session.
    HttpSession session = req.getSession(false);

    try {

      // Null when the container has no authenticated user for this request.
      String loginId2 = req.getRemoteUser(); //JAAS logged in, documented by Websphere LTPA cookie

      if (!ltpaRenewDisabled) {
        if ((session!=null) && (loginId2 != null)) {
          // Only the first id is kept; a later, different container user does not replace it.
          if (session.getAttribute(UID_KEY_IN_SESSION) == null) {
              session.setAttribute(UID_KEY_IN_SESSION, loginId2);
          }
        }
      }
      SecurityContext ctx = readSecurityContextFromSession(session); //retrieve Spring Security context
      if (ctx != null) {
        String loginId1 = getLoginUserId(ctx);

        // Null or "UNAUTHENTICATED" become "" so the equals below cannot fail on null; since
        // getRemoteUser gives null, not "", when no one is logged in, such a context is still
        // removed.
        if (loginId1 == null || "UNAUTHENTICATED".equalsIgnoreCase(loginId1)) {
          loginId1 = "";
        }

        if (logger.isDebugEnabled()) {
          logger.debug("loginId1(SPRING)=" + loginId1 + ", loginId2(WEBSPHERE)=" + loginId2);
        }
        // Case-sensitive: Spring "jdoe" with container "jdoe" keeps the context; "jdoe" with null,
        // or "JDOE", removes it.
        if (!loginId1.equals(loginId2)) {
          removeSecurityContext(session);
        }
      }
    }
    catch (Exception e) {
      if (logger.isWarnEnabled()) {
        logger.warn("doFilter() - ", e);
      }
      // Any failure while reading or comparing drops the Spring context as well.
      removeSecurityContext(session);
    }
    if (logger.isDebugEnabled()){
      logger.debug("continue to chain.doFilter()");
    }
    chain.doFilter(request, response);
  }



  private void removeSecurityContext(HttpSession httpSession) {
    if (httpSession != null) {
      // This is Spring Security's default session key for the stored context, so after removal the
      // next lookup finds no saved login.
      httpSession.removeAttribute("SPRING_SECURITY_CONTEXT");

      if (logger.isDebugEnabled()) {
        logger.debug("Spring security context removed from user session.");
      }
    }
    else {
      if (logger.isDebugEnabled()) {
        logger.debug("httpSession is null.");
      }
    }
  }

  /**
   * Read Spring Security Context from HTTP Session
   */
  private SecurityContext readSecurityContextFromSession(HttpSession httpSession) {

    if (httpSession == null) {
      if (logger.isDebugEnabled()) {
        logger.debug("No HttpSession currently exists");
      }

      return null;
    }

    Object contextFromSession = httpSession.getAttribute("SPRING_SECURITY_CONTEXT");

    if (contextFromSession == null) {
      if (logger.isDebugEnabled()) {
        logger.debug("HttpSession returned null object for SPRING_SECURITY_CONTEXT");
      }

      return null;
    }

    // A value of another type is treated as no context, so doFilter skips the comparison.
    if (!(contextFromSession instanceof SecurityContext)) {
      if (logger.isWarnEnabled()) {
        logger.warn("SPRING_SECURITY_CONTEXT did not contain a SecurityContext but contained: '"
            + contextFromSession + "'; are you improperly modifying the HttpSession directly "
            + "(you should always use SecurityContextHolder) or using the HttpSession attribute "
            + "reserved for this class?");
      }

      return null;
    }

    // Everything OK

    return (SecurityContext)contextFromSession;
  }

  /**
   * Spring Security: get login name.
   */
  private String getLoginUserId(SecurityContext ctx) {
    if (ctx == null) {
      return null;
    }
    
    Authentication auth = ctx.getAuthentication();
    String principal = null;
    if (auth != null) {
      Object obj = auth.getPrincipal();
      if (obj != null) {
        // A UserDetails principal gives its username; any other principal gives its toString, so a
        // String principal yields itself.
        if (obj instanceof UserDetails) {
          principal = ((UserDetails) obj).getUsername();
        }
        else {
          principal = obj.toString();
        }
      }
    }
    return principal;
  }

  public FilterConfig getFilterConfig() {
    return filterConfig;
  }


  /**
   * Sets only the stored config; unlike init it does not re-read ltpaRenewDisabled.
   */
  public void setFilterConfig(FilterConfig filterConfig) {
    this.filterConfig = filterConfig;
  }



  /*
   * @see javax.servlet.Filter#destroy()
   */
  public void destroy() {
    logger.info("SSOFilter.destory()...");
  }

  /*
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    logger.info("SSOFilter.init()...");
    this.filterConfig = filterConfig;

    String ltpaRenewDisabledStr = filterConfig.getInitParameter("ltpaRenewDisabled");
    // equalsIgnoreCase returns false for null, so a missing or non-"true" value leaves storing of
    // the user id enabled.
    this.ltpaRenewDisabled     = "true".equalsIgnoreCase(ltpaRenewDisabledStr);

    if (logger.isInfoEnabled()) {
      logger.info("ltpaRenewDisabled = " + ltpaRenewDisabled);
    }
  }

}
