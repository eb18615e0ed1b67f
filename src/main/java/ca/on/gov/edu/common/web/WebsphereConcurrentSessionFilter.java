/*
 * Ties each HTTP session to the remote address of the first request that uses it, and throws for a
 * later request from a different address before Spring's ConcurrentSessionFilter runs. Requests
 * from the recorded address go on to the parent filter's doFilter.
 */
package ca.on.gov.edu.common.web;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.web.session.ConcurrentSessionFilter;

/**
 * Extends spring ConcurrentSessionFilter to check Session Hijack.
 */
public class WebsphereConcurrentSessionFilter extends ConcurrentSessionFilter {

  private static Log logger = LogFactory.getLog(WebsphereConcurrentSessionFilter.class);

  /**
   * Session attribute holding the recorded remote address.
   */
  private static final String REQUEST_IP = "REQUEST_IP";

  /**
   * Rejects the request when the session was first used from a different remote address.
   */
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    /*ServletRequest to HttpServletRequest*/
    HttpServletRequest httpServletRequest = (HttpServletRequest) request;
    // getSession() creates a session when none exists, so the first request of each session
    // records its address here.
    HttpSession session = httpServletRequest.getSession();
    String savedIp = (String) session.getAttribute(REQUEST_IP);
    String newIp = httpServletRequest.getRemoteAddr();
    if (savedIp == null) {
      if(logger.isDebugEnabled()){
        logger.debug("savedIp is null.");
      }
      session.setAttribute(REQUEST_IP, newIp);
    } else if(!savedIp.equals(newIp)){
      // Saved address A and incoming address B differ: the RuntimeException below stops the
      // request, so neither the parent filter nor the chain runs.
      if(logger.isDebugEnabled()){
        logger.debug("savedIp is different than incoming IP.");
      }
      //already have savedIP and savedIP != newIP
      throw new RuntimeException("session hijack detected. - newIP: " + newIp
          + ", savedIp: " + savedIp);
    } else if (logger.isDebugEnabled()){
      logger.debug("savedIp equals incoming IP.");
    }
    // Reached only when the address was just recorded or matches the saved one.
    super.doFilter(request, response, chain);
  }

}
