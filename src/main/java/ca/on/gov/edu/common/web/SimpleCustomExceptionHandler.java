package ca.on.gov.edu.common.web;

import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.web.util.FatalErrorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The custom ExceptionHandler allows queued exceptions to be recorded through FatalErrorHelper
 * before redirecting to an error page, to prevent unexpectedly exposing of application internal details.
 *
 *  Usage:
 *
 *   Define a list bean named "exceptionHandlerMapping" to indicate which Exception class need to be
 *   redirected to a specific page; class name and page are separated by one of " ,;:-=", e.g.

	  ca.on.gov.edu.eip.core.ServiceException : /error/service_exception.xhtml
 *
 */
public class SimpleCustomExceptionHandler extends ExceptionHandlerWrapper {

	private static Log log = LogFactory.getLog(SimpleCustomExceptionHandler.class);

	private ExceptionHandler wrapped;

	public final static String DEFAULT_ERROR_PAGE = "/error.xhtml";


	public SimpleCustomExceptionHandler(ExceptionHandler wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ExceptionHandler getWrapped() {
		return this.wrapped;
	}

	/**
	 * Override handle in order to record the first queued exception and redirect to its error page
	 */
	@Override
	public void handle() throws FacesException {
		// Handles only the first queued event per call because of the return below; the wrapped
		// handler runs only when the queue is empty.
		for (Iterator<ExceptionQueuedEvent> i = getUnhandledExceptionQueuedEvents().iterator(); i.hasNext();) {
			ExceptionQueuedEvent event = i.next();
			ExceptionQueuedEventContext context = (ExceptionQueuedEventContext) event.getSource();

			Throwable t = context.getException();
			try {
			    ExternalContext extCtx = context.getContext().getExternalContext();
	            HttpServletRequest req = (HttpServletRequest)extCtx.getRequest();
                HttpServletResponse resp = (HttpServletResponse)extCtx.getResponse();
                // Records the exception before redirecting so it is logged even if the redirect
                // fails.
                FatalErrorHelper.handleException(t, req , resp);

                resp.sendRedirect(req.getContextPath() + getDirectPage(t));
                try {
                	FacesContext currentInstance = FacesContext.getCurrentInstance();
                	if (currentInstance != null) {
                		// Stops the JSF lifecycle from rendering a response after the redirect has
                		// been sent.
                		currentInstance.responseComplete();
                	}
                }
                catch (Exception e) {
                  log.error("failed to do a FacesContext.getCurrentInstance().responseComplete - ", e);
                }
			}
			catch (Throwable warning) {
				// Failures while recording or redirecting are logged, not rethrown, so handle()
				// never propagates them.
				log.fatal("Cannot record exception root cause  - ", t);	//known as the wrapped Exception
				log.fatal("Reason - ", warning);		//unable to record or redirect the wrapped exception
			}
			finally {
				try {
					// Removed in finally so the same event is not handled again, even if the
					// redirect failed.
					i.remove();
				} catch(Exception e){
				  log.fatal("finally - ", e);
				}
			}
			return;
		}
		//no queued exception: hand it to the default handler
		getWrapped().handle();
	}

	private String getDirectPage(Throwable t){

    String page = getDirectPage(t, new HashSet<Throwable>());
    if (log.isDebugEnabled()) {
      log.debug(t == null ? "t is null" : (t.getClass() + " - " + page));
    }
	  // No matching mapping, or an empty page, falls back to DEFAULT_ERROR_PAGE.
	  if (StringUtil.isEmpty(page)) {
	    return DEFAULT_ERROR_PAGE;
	  }
	  return page;
	}

	private static List<ExceptionHandlerMapping> exceptionList = null;

	/**
	 * Built once and cached; if the bean is absent the empty list is cached and every exception
	 * goes to the default page.
	 */
	private static synchronized List<ExceptionHandlerMapping> getExceptionList() {
	  if (exceptionList == null) {
	    exceptionList = new ArrayList<ExceptionHandlerMapping> ();

	    if (!SpringApplicationContext.containsBean("exceptionHandlerMapping")) {
	      return exceptionList;
	    }
      @SuppressWarnings("unchecked")
      List <String> elements = (List <String>)SpringApplicationContext.getBean("exceptionHandlerMapping");
      if (elements != null) {
        String[] items;
        for (String item:elements) {
          if (log.isDebugEnabled()) {
            log.debug(item);
          }
          // Only the first two tokens are used, e.g. "a.b.XException : /err.xhtml" gives class
          // "a.b.XException" and page "/err.xhtml"; neither may contain any of " ,;:-=".
          items = StringUtils.split(item, " ,;:-=");
          // An entry whose class cannot be loaded or that has no page token is logged and skipped.
          try {
            Class<?> clz = Class.forName(items[0]);
            exceptionList.add(new ExceptionHandlerMapping(clz, items[1]));
          } catch (Exception e) {
            log.fatal("No class[" + items[0] + "] can be found in classpath, please check your config settings.", e);
          }
        }
      }
      else {
        if (log.isDebugEnabled()) {
          log.debug("cannot find exceptionHandlerMapping in settings, will always redirect exception to default error page~!");
        }
      }
    }
	  return exceptionList;
	}

	/* Check overall exception thru "getDirectPage" recursively */
	private String getDirectPage(Throwable t, Collection<Throwable> alreadyChecked) {
	  if (t == null) {
	    return null;
	  }
	  // Stops recursion when a cause chain loops back to a throwable already seen.
	  if (alreadyChecked.contains(t)) {
	    return null;
	  }
	  alreadyChecked.add(t);	//add to already checked throwables, avoiding re-checking.

	  // Mappings are tried in bean-list order against the throwable itself before any of its
	  // causes, so an outer exception's mapping wins.
	  for (ExceptionHandlerMapping ehm:getExceptionList()) {
	    if (ehm.clz.isInstance(t)) {
	      return ehm.page;
	    }
	  }
	  return getDirectPage(t.getCause(), alreadyChecked);
	}

	private static class ExceptionHandlerMapping {
	  Class<?> clz;
	  String page;
	  ExceptionHandlerMapping(Class<?> pClz, String pPage) {
	    clz  = pClz;
	    page = pPage;
	  }
	}
}
