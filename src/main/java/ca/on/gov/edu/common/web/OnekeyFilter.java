/*
 * Servlet filter that forces a fresh login when the identity header sent with a request disagrees
 * with the caller id the application already holds. If both are present and differ ignoring case,
 * it clears the security context through SecurityUtil and redirects the browser to the same path.
 * Otherwise the request continues down the chain.
 */
package ca.on.gov.edu.common.web;

import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;
import ca.on.gov.edu.common.web.util.SecurityUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * When the onekey header is present and its pid differs from the current caller id,
 * the security context is cleaned and the request is redirected so the user logs in again.
 */

public class OnekeyFilter implements Filter {


	private static Log logger = LogFactory.getLog(OnekeyFilter.class);
	/**
	 * Name of the header carrying the user id: pid, unless the onekeyTokenId init parameter
	 * overrides it.
	 */
	private String onekeyTokenId = "pid";

	public void destroy() {
		logger.info("OnekeyFilter destoried...");
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
	throws IOException, ServletException {

		// Requires HTTP requests; the casts fail otherwise.
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		
		String callerId = UserCredentialHelper.getCallerId();
		String onekeyPid = request.getHeader(onekeyTokenId);
		if(logger.isDebugEnabled()){
			logger.debug("onekeyPid: "+onekeyPid + " userId: "+callerId);
		}
		// An empty caller id or a missing header lets the request through unchanged. Caller USER1
		// with header user1 continues, while caller user1 with header user2 is redirected.
		if(
				!StringUtil.isEmpty(callerId) && !StringUtil.isEmpty(onekeyPid)
				&& !callerId.equalsIgnoreCase(onekeyPid)
				){
			String incomingUrl = request.getRequestURI();			
			if(logger.isDebugEnabled()){
				logger.debug("incomingUrl: "+incomingUrl);
			}
			SecurityUtil.cleanAll(request, response);
			if(logger.isDebugEnabled()){
				logger.debug("cleanup secruity context - done~!");
			}
			// getRequestURI carries no query string, so the redirect target is the path alone.
			response.sendRedirect(incomingUrl);				
		}else{	
			if(logger.isDebugEnabled()){
				logger.debug("continue to chain.doFilter()");
			}
			chain.doFilter(servletRequest, servletResponse);		
		}		
	}

	public void init(FilterConfig config) throws ServletException {
		logger.info("OnekeyFilter initializing...");
		String tOnekeyTokenId = config.getInitParameter("onekeyTokenId");
		if(!StringUtil.isEmpty(tOnekeyTokenId)){
			onekeyTokenId = tOnekeyTokenId;
		}
		logger.info("onekeyTokenId = "+onekeyTokenId);
	}
	
}
