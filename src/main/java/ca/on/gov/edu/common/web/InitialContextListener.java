/*
 * At startup, reads the application name from a servlet context attribute, trims a configurable
 * suffix from it and stores the result in the static appName field. At shutdown, releases the
 * commons-logging factories held for the context class loader.
 */
package ca.on.gov.edu.common.web;

import ca.on.gov.edu.common.util.StringUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the application name from a servlet context attribute (by default the
 * WebSphere one) and strips the removable suffix from it.
 */
public class InitialContextListener implements ServletContextListener{
	
	private static final long serialVersionUID = 5309385873104668177L;
	private static Log log = LogFactory.getLog(InitialContextListener.class);
	private static final String ATTR_WAS_APP_NAME = "com.ibm.websphere.servlet.application.name";
	private static final String ATTR_WAS_APP_NAME_REMOVABLE_SUFFIX = "WEB";
	
	/**
	 * Public and static, so it is shared across instances; it stays null if the named attribute is
	 * absent.
	 */
	public static String appName;
	
	public void contextDestroyed(ServletContextEvent event){
		log.info("context destroying ... --> LogFactory.release(contextClassLoader);");
		// Lets commons-logging drop the factories it cached for this class loader.
		LogFactory.release(Thread.currentThread().getContextClassLoader());
	}
	
	public void contextInitialized(ServletContextEvent event){
		log.info("contextInitializing ...");
		ServletContext ctx = event.getServletContext();
		// Both init parameters are optional; empty values fall back to the WebSphere attribute
		// name and the suffix WEB.
		String attribute4AppName = ctx.getInitParameter("attribute4AppName");
		String removableAppNameSuffix = ctx.getInitParameter("attribute4RemovableAppNameSuffix");
		
		if(StringUtil.isEmpty(attribute4AppName))
			attribute4AppName = ATTR_WAS_APP_NAME;
		
		if(StringUtil.isEmpty(removableAppNameSuffix))
			removableAppNameSuffix = ATTR_WAS_APP_NAME_REMOVABLE_SUFFIX;
		
		InitialContextListener.appName = (String)ctx.getAttribute(attribute4AppName);
		//removing the suffix, unless nothing would be left
		if(!StringUtil.isEmpty(InitialContextListener.appName)){
			// Matches ignoring case at the last occurrence, not necessarily at the end: MyAppWeb
			// becomes MyApp, while a name of just WEB is kept because cutting it would leave
			// nothing.
			int websphereSuffixIndex = InitialContextListener.appName.toUpperCase().lastIndexOf(removableAppNameSuffix.toUpperCase());
			if(websphereSuffixIndex != -1){
				String tInitialContextAppName = InitialContextListener.appName.substring(0, websphereSuffixIndex);
				if(!StringUtil.isEmpty(tInitialContextAppName)){
					InitialContextListener.appName = tInitialContextAppName;
				}
			}
		} 		
		
		log.info("appName = "+InitialContextListener.appName);		
	}
	
	
}
