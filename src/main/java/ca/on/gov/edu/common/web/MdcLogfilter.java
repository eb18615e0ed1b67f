/*
 * Servlet filter that tags each request's log output with a client key in the log4j MDC and lets
 * the request proceed. In a finally block it then logs the elapsed time and removes the key.
 */
package ca.on.gov.edu.common.web;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

/**
 * <p>
 * Presently, MDC is being used for tracking client ip address, and user's session id or another cookie identifier.
 * This for tracking users in case of error logs. Using MDC and log4j parameterized date pattern %X{}, different users's logs could be seperated by searching only a particular user's logs.
 * </p>
 * 
 * 
 */
public class MdcLogfilter implements Filter{
	
	public static final String MDC_KEY_CLIENT_INFO = "clientInfo";

	private static final Log log = LogFactory.getLog(MdcLogfilter.class);
	
	public void destroy() {		
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = null;
		HttpSession session = null;
		long startTime = System.currentTimeMillis();
		
		try{
			
			if( servletRequest instanceof HttpServletRequest){
				request = (HttpServletRequest)servletRequest;
				// false, so this logging never creates a session for a request that has none.
				session = request.getSession(false);
				if(session != null ){
					MDC.put(MDC_KEY_CLIENT_INFO ,  "s"+":"+request.getRemoteAddr()+":"+session.getId());
					if(log.isDebugEnabled()){
						log.debug("1) session attributes: "+Collections.list(session.getAttributeNames()));
					}
				}else{
					// Without a server session, the first JSESSIONID cookie (name matched ignoring
					// case) supplies the id; with neither, no MDC value is set.
					Cookie[] cookies = request.getCookies();
					if(cookies != null ){
						for (Cookie c: cookies){
							if("JSESSIONID".equalsIgnoreCase(c.getName())){
								MDC.put(MDC_KEY_CLIENT_INFO, "c"+":"+request.getRemoteAddr()+":"+c.getValue());	
								break;
							}
						}
					}
				}			
				if(log.isDebugEnabled()){
					log.debug(request.getMethod()+":"+request.getRequestURI());
				}
			}
			
			chain.doFilter(servletRequest, servletResponse);
			
		}finally{

			if(log.isInfoEnabled()){
				// Logged as e.g. Elapsed time:GET:/app/home.xhtml:42, in milliseconds, or with
				// NA:NA for a non-HTTP request.
				log.info("Elapsed time:"+(request != null? request.getMethod()+":"+ request.getRequestURI() : "NA:NA")+":"+(System.currentTimeMillis() - startTime));
			}			
			
			
			if(log.isDebugEnabled()){
				if(request != null && request.isRequestedSessionIdValid() && session != null){
					// The chain may have invalidated the session, which makes getAttributeNames
					// throw, so that failure is only logged.
					try{
						log.debug("2) session attributes: "+Collections.list(session.getAttributeNames()));
					}catch (Exception e){
						log.warn("fail to get session attributes - ",e);
					}
				}
			 }
			// Removed in the finally block so a pooled thread does not carry this client key into
			// the next request it serves.
			MDC.remove(MDC_KEY_CLIENT_INFO);
		}
	}

	public void init(FilterConfig config) throws ServletException {

	}

}
