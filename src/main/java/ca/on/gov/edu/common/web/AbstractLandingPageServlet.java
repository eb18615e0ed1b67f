/*
 * Base servlet that sends landing-page requests to a subclass's dispatch method and turns any
 * failure there into a redirect to the application's error page. The container calls the public
 * service method, and HttpServlet routes that call to the protected service overridden here, which
 * wraps dispatch. The GET and POST handlers also call back into that protected service. Every
 * request entry point is final, so subclasses supply only dispatch.
 */
package ca.on.gov.edu.common.web;

import ca.on.gov.edu.common.web.util.FatalErrorHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base servlet for landing pages. Sub-classes handle the request in dispatch();
 * any failure there is recorded and the client is redirected to the error page.
 */
public abstract class AbstractLandingPageServlet  extends HttpServlet {

	private static final long serialVersionUID = -7865098708567935140L;
	/**
	 * Built from getClass(), so entries are logged under the concrete subclass's name.
	 */
	private Log log = LogFactory.getLog(getClass());
	
	/**
	 * Overrides HttpServlet's protected service, so every request the container passes through the
	 * public service method reaches dispatch, whatever its HTTP method.
	 */
	protected final void service(final HttpServletRequest request, final HttpServletResponse response)
    throws ServletException, IOException {
		try{	
			dispatch(request, response); 
		} catch (Throwable t) {
			try{	
				// If recording the failure or the redirect throws (sendRedirect does so once the
				// response is committed), the second throwable is only logged and swallowed, so
				// nothing propagates to the container.
				FatalErrorHelper.handleException(t, request, response);
				// For a context path of /app, the client is sent to /app/error.xhtml.
				response.sendRedirect(request.getContextPath()+"/error.xhtml");
			} catch (Throwable t1) {
				log.fatal("Cannot record exception root cause  - ", t1);
			}
		}
	}
	
	
	/*
	 *  dispatch the service here
	 */
	protected abstract void dispatch(
            HttpServletRequest request, HttpServletResponse response);

	@Override
	protected final void doDelete(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		super.doDelete(request, response);
	}

	@Override
	protected final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		service(request, response);
	}

	@Override
	protected final void doHead(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		super.doHead(request, response);
	}

	@Override
	protected final void doOptions(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		super.doOptions(request, response);
	}

	@Override
	protected final void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	@Override
	protected final void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		super.doPut(request, response);
	}
	
	
	@Override
	protected final void doTrace(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		super.doTrace(request, response);
	}

	
	/**
	 * HttpServlet casts the request and response to their HTTP types here and calls the protected
	 * service above.
	 */
	@Override
	public final void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		super.service(request, response);
	}
}
