package ca.on.gov.edu.common.web;

import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.web.util.SecurityUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This filter acts as mutually exclusive session timeout handling role, comparing to default session
 * timeout handling mechanism, this filter force all session timeout request to timeout page (default
 * behavior is to reload and redirect to original request.) unless the session timeout request is
 * a GET against one of the landingPages.
 *
 * Landing page is the entry point to application.
 *
 *

   <filter>
    <filter-name>SSOSessionTimeoutFilter</filter-name>
    <filter-class>ca.on.gov.edu.common.web.SSOSessionTimeoutFilter</filter-class>
    <init-param>
      <param-name>timeoutPage</param-name>
      <param-value>/timeout.xhtml</param-value>
    </init-param>
    <init-param>
          <param-name>ssoDisabled</param-name>
        <param-value>false</param-value>
    </init-param>
    <init-param>
      <!-- no timeout handling for "landingPages" specified paths, separate multiple items by one of characters: {",",";"," "} -->
      <param-name>landingPages</param-name>
      <param-value>/index.xhtml;</param-value>
    </init-param>
  </filter>
 * @see ca.on.gov.edu.common.web.SSOFilter
 */
public class SSOSessionTimeoutFilter extends SSOFilter {

  private static Log logger = LogFactory.getLog(SSOSessionTimeoutFilter.class);

  //multiple paths separated by one of characters: {",",";"," "}
  private String[] landingPages;

  private String timeoutPage;

  private boolean isSsoDisabled = false;

  /* (non-Javadoc)
   * @see ca.on.gov.edu.common.web.SSOFilter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
   */
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    if (request instanceof HttpServletRequest) {
      HttpServletRequest httpRequest = (HttpServletRequest) request;

      // Checked before the SSO comparison; a timed-out request is redirected and never reaches the
      // chain.
      if(this.isSessionTimeoutAndNotGotoLandingPage(httpRequest)) {
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        //forced to logged out status before forward to timeout page
        SecurityUtil.cleanAll(httpRequest, httpResponse);

        // Adds a leading slash only when missing, e.g. context "/app" with "timeout.xhtml" gives
        // "/app/timeout.xhtml".
        String timeoutRedirectUrl = httpRequest.getContextPath() +
        (timeoutPage.startsWith("/") ? timeoutPage : ("/" + timeoutPage));
        httpResponse.sendRedirect(timeoutRedirectUrl);
        return;
      }

      if (!isSsoDisabled) {
        // super.doFilter invokes the chain itself, so the return keeps the chain from running
        // twice.
        super.doFilter(httpRequest, response, chain);
        return;
      }
      else if (logger.isDebugEnabled()) {
        logger.debug("SSO checking disabled~!");
      }
    }

    // Reached for non-HTTP requests and when SSO checking is disabled.
    chain.doFilter(request, response);
  }

  /*
   * @see ca.on.gov.edu.common.web.SSOFilter#destroy()
   */
  @Override
  public void destroy() {
    super.destroy();
  }

  /*
   * @see ca.on.gov.edu.common.web.SSOFilter#init(javax.servlet.FilterConfig)
   */
  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    // Runs first so the inherited ltpaRenewDisabled setting is also loaded.
    super.init(filterConfig);
    timeoutPage = filterConfig.getInitParameter("timeoutPage");
    // Required at startup because the redirect path is built from it on every timed-out request.
    if (StringUtil.isEmpty(timeoutPage)) {
      throw new IllegalArgumentException("timeoutPage is required for SSOTimeoutFilter~!");
    }
    String tmpLandingPages = filterConfig.getInitParameter("landingPages");
    if (!StringUtil.isEmpty(tmpLandingPages)) {
      // Splits on any of comma, semicolon or space and drops empty tokens, e.g. "/index.xhtml;"
      // gives one entry.
      landingPages = StringUtils.split(tmpLandingPages, ",; ");
    }

    String ssoDisabled = filterConfig.getInitParameter("ssoDisabled");
    isSsoDisabled = "true".equalsIgnoreCase(ssoDisabled);

    if (logger.isDebugEnabled()) {
      logger.debug("timeoutPage: " + timeoutPage);
      logger.debug("isSsoDisabled: " + isSsoDisabled);
      if (landingPages != null) {
        for (String landingPage : landingPages) {
          logger.debug("landingPage: " + landingPage);
        }
      }
      else {
        logger.debug("excludedPath is null.");
      }
    }
  }

  private boolean isSessionTimeoutAndNotGotoLandingPage(HttpServletRequest request) {
    // Also false when the request carries no session id at all, so a first visit counts as a
    // timeout unless it is a GET to a landing page.
    boolean isSessionTimeout = !request.isRequestedSessionIdValid();
    if (logger.isDebugEnabled()) {
      logger.debug("isSessionTimeout=" + isSessionTimeout);
    }

    if (!isSessionTimeout) {
      return false;
    }

    boolean isGetRequest = "GET".equalsIgnoreCase(request.getMethod());
    String uri = request.getRequestURI();

    if (landingPages != null) {
      for (String landingPage : landingPages) {
        // Substring match anywhere in the URI; a POST is never exempt, even to a landing page.
        if (isGetRequest && uri.indexOf(landingPage) >= 0) {
          return false;
        }
      }
    }

    return true;
  }
}
