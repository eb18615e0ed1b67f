package ca.on.gov.edu.common.web.fileupload;

import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filtered specifically for handling HTTP requests that have Multi-Part content
 * in them. This filter obtains a Spring bean, which contains a strategy for
 * what should happen to the Multi-Part content as the Apache Commons File
 * Upload component consumes it. As this filter is <em>not</em> managed by
 * Spring, to use this filter you must include the following in your
 * <tt>web.xml</tt> file:
 * 
 * <pre>
 *  &lt;filter&gt;
 *    &lt;filter-name&gt;FileUploadDeferredFilter&lt;/filter-name&gt;
 *    &lt;filter-class&gt;ca.on.gov.edu.common.web.fileupload.FileUploadDeferredFilter&lt;/filter-class&gt;
 *    &lt;init-param&gt;
 *      &lt;param-name&gt;beanId4DeferredStrategy&lt;/param-name&gt;
 *      &lt;param-value&gt;<b>XXXX</b>&lt;/param-value&gt;
 *    &lt;/init-param&gt;
 *  &lt;/filter&gt;
 * 
 *  &lt;filter-mapping&gt;
 *    &lt;filter-name&gt;FileUploadDeferredFilter&lt;/filter-name&gt;
 *    &lt;url-pattern&gt;/multipart/*&lt;/url-pattern&gt;  *******
 *  &lt;/filter-mapping&gt;
 * </pre>
 * 
 * In your <tt>web.xml</tt> file you can then refer to the <code>filter</code>
 * with the name specified above. Then you will be responsible for ensuring that
 * the needed actions <code>FileUploadDeferredFilter</code> uses will be
 * performed. The <code>*</code> in <code>url-pattern</code> of
 * <code>filter-mapping</code> indicate that this filter should be used for only
 * handling requests with multi-part content.
 */
public class FileUploadDeferredFilter implements Filter {
	private static final Log log = LogFactory.getLog(FileUploadDeferredFilter.class);

	private String beanId4DeferredStrategy;

	/**
	 * Wraps the request only when it is multipart and a strategy bean id is configured and found.
	 * Every other case passes the request on unchanged, so this filter never stops a request.
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Non-HTTP responses go down the chain untouched.
		if ( !(response instanceof HttpServletResponse) ) {
			chain.doFilter(request, response);
			return;
		}
		
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// An absent or empty init parameter turns wrapping off for every request.
		if ( ServletFileUpload.isMultipartContent(httpRequest) && !StringUtil.isEmpty(this.beanId4DeferredStrategy) ) {
            // The bean is looked up on each request, not at init. A missing bean is logged every
            // time and the request goes on unwrapped.
            if (!SpringApplicationContext.containsBean(this.beanId4DeferredStrategy)) {
            	log.warn("Cannot find any bean - " + this.beanId4DeferredStrategy);
                chain.doFilter(request, response);
            } 
            else {
                // The bean must implement DeferredStrategy, or this cast throws
                // ClassCastException.
                DeferredStrategy strategy = (DeferredStrategy) SpringApplicationContext.getBean(this.beanId4DeferredStrategy);
            	
                // Downstream readers, including the Commons FileUpload parser, read the body
                // through this wrapper, so the strategy is told about each chunk as it is
                // consumed.
                chain.doFilter(new FileUploadDeferredHttpRequestWrapper(httpRequest, strategy), response);
            }
		} 
		else {
			chain.doFilter(request, response);
		}
	}

	public void destroy() {
	}

	public void init(FilterConfig config) throws ServletException {
		if ( log.isDebugEnabled() ) {
			log.debug("init ...");
		}

		// Read once at init. The value is null when the parameter is absent, and doFilter then
		// passes every request through.
		this.beanId4DeferredStrategy = config
				.getInitParameter("beanId4DeferredStrategy");

		if ( log.isInfoEnabled() ) {
			log.info("beanId4DeferredStrategy = "
					+ this.beanId4DeferredStrategy);
		}
		
	}

}
