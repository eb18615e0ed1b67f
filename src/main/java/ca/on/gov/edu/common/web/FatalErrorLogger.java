/*
 * Writes fatal errors to a given commons-logging Log. When an HTTP request is available, it also
 * sends them to a database logger bean from the Spring context, together with a dump of the
 * request parameters. The short overloads feed the longest one: the two-argument form passes a
 * null prefix, and the three-argument form takes the current request from the FacesContext if one
 * exists. The request form resolves the caller id, logs text through the callerId overloads, then
 * builds the parameter dump for the database logger. Exceptions in that path are caught and logged
 * to this class's own logger.
 */
package ca.on.gov.edu.common.web;

import ca.on.gov.edu.common.util.FatalErrorDBLogger;
import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.faces.context.FacesContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.myfaces.util.AbstractAttributeMap;

public class FatalErrorLogger {
    
	private static Log logger = LogFactory.getLog(FatalErrorLogger.class);
    
    /**
     * Log throwable to specified log
     *
     * @param t
     *      Throwable to log
     * @param log
     *      org.apache.commons.logging.Log instance to log to
     * @param callerId
     *      Caller/username for whom the error occured
     */
    public static void handleFatalException(Throwable t, Log log, String callerId) {
        // With a throwable the stack trace is attached, otherwise only the message is logged, e.g.
        // Exception thrown for - u1.
        if (t != null) {
            log.error("Exception thrown for - " + callerId, t);
        } else {
            log.error("Exception thrown for - " + callerId);
        }
    }
    
    /**
     * Log throwable to specified log
     *
     * @param prefix
     *      Text put in front of the message
     * @param t
     *      Throwable to log
     * @param log
     *      org.apache.commons.logging.Log instance to log to
     * @param callerId
     *      Caller/username for whom the error occured
     */
    public static void handleFatalException(String prefix, Throwable t, Log log, String callerId) {
        if (t != null) {
            log.error(prefix + " - Exception thrown for - " + callerId, t);
        } else {
            log.error(prefix + " - Exception thrown for - " + callerId);
        }
    }
    
    public static void handleFatalException(Throwable t, Log log){
    	handleFatalException(null, t, log);
    }

    public static void handleFatalException(String prefix, Throwable t, Log log){
    	// Outside a JSF request getCurrentInstance returns null, so request stays null and the
    	// database record is skipped further down.
    	FacesContext ctx = FacesContext.getCurrentInstance();
    	HttpServletRequest request = null;
		if(ctx != null){
			request = (HttpServletRequest)ctx.getExternalContext().getRequest();

		}
		handleFatalException(prefix, t, log, request);
    	
    }

    public static void handleFatalException(String prefix, Throwable t, Log log, HttpServletRequest request) {
        String callerId = UserCredentialHelper.getCallerId();
        // A missing caller id is replaced by the OAN_UNKNOWN marker, so the log text never shows
        // null.
        if (callerId == null)
            callerId = "OAN_UNKNOWN";
        
        // Any Exception from here on is caught and reported to this class's logger rather than
        // thrown back into the caller's own error handling.
        try {
        	if(prefix!= null)
        		handleFatalException(prefix, t, log, callerId);
            else
            	handleFatalException(t, log, callerId);
            
			if(request != null){
				// For a throwable whose toString is java.lang.IllegalStateException: x and a
				// prefix of save, the header is Request
				// Parameters-java.lang.IllegalStateException: x-[save]; with no prefix the bracket
				// part is empty.
				String msg = writeVariables (new RequestParameterMap(request), "Request Parameters-"+t+"-"+ (prefix==null?"":"["+prefix+"]") );
				
				FatalErrorDBLogger dbLogger = null;
				String dbLoggerBeanId = "fatalErrorDBLogger";
				// The database logger is optional: it is used only when the Spring context defines
				// fatalErrorDBLogger, otherwise an info line notes its absence.
				if (SpringApplicationContext.containsBean(dbLoggerBeanId)){
					dbLogger =  (FatalErrorDBLogger) SpringApplicationContext
					.getBean(dbLoggerBeanId);
				}
				if(dbLogger != null){
					String appName = SpringApplicationContext.retrieveAppIdentifer() ;
					// Falls back to the request's context path when the Spring context supplies no
					// application identifier.
					if(StringUtil.isEmpty(appName))
						appName =  request.getContextPath();
					dbLogger.log(prefix, t, request.getRemoteAddr(), appName, msg );
				}else{
					log.info("No fatalErrorDBLogger in Spring Context~!");
				}
			}else{
				log.warn("HttpServletRequest is null~!");
			}
	
        } catch (Exception ex) {
            logger.fatal("handleFatalException()", ex);
        }
    }

	/**
	 * Builds prefix + " -- " followed by ", key=value" for each entry in key order, with the
	 * TreeMap copy providing the sort. Example: parameters b=2, a=1 and userPassword=x under
	 * prefix P yield P -- , a=1, b=2, userPassword=****.
	 */
	private static String writeVariables (Map m, String prefix) { 
	   StringBuffer result = new StringBuffer();

	   result.append(prefix).append( " -- ");
	   if (!m.isEmpty()) {
		   SortedMap sm = new TreeMap(m);
		   Set e = sm.entrySet();
		   Iterator i = e.iterator();
		   Map.Entry me = null;
		   Object key = null;
		   Object value = null;
		   while (i.hasNext()) {
			   me = (Map.Entry) i.next();
			   key = me.getKey().toString();
			   // The JSF view state parameter is left out of the dump entirely.
			   if( "javax.faces.ViewState".equalsIgnoreCase(key.toString()))
					continue;			   
			   
			   // mask any password parameter, whatever its case
			   if( key != null && key.toString().toLowerCase().indexOf( "password") >=0 ) {
				   result.append(", ").append(key).append("=").append( "****");
			   }
			   else {
				   value = me.getValue();
				   result.append(", ").append(key).append("=").append( value.toString());
			   }
		   }      
	   }

	   return result.toString();
	}	
   
	/**
	 * Read-only map view over the request's parameters: keys come from getParameterNames and each
	 * value from getParameter, which is the first value of a multi-valued parameter. Writes and
	 * removals throw UnsupportedOperationException.
	 */
	private static final class RequestParameterMap extends AbstractAttributeMap<String>
	    {
	        private final ServletRequest _servletRequest;

	        RequestParameterMap(ServletRequest sr)
	        {
	            _servletRequest = sr;
	        }

	        @Override
	        protected String getAttribute(String string)
	        {
	            return _servletRequest.getParameter(string);
	        }

	        @Override
	        protected void setAttribute(String string, String string1)
	        {
	            throw new UnsupportedOperationException("Cannot set ServletRequest Parameter");
	        }

	        @Override
	        protected void removeAttribute(String string)
	        {
	            throw new UnsupportedOperationException("Cannot remove ServletRequest Parameter");
	        }

	        @Override
	        protected Enumeration<String> getAttributeNames()
	        {
	            return _servletRequest.getParameterNames();
	        }
	    }
}
