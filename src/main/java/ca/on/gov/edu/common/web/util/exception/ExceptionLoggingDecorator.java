/*
 * Passes an error's incident id through a fixed, ordered list of handles that is built once in the
 * static block. It returns the id as rewritten by the first handle whose isTargetCause accepts the
 * error, or the id unchanged when none does.
 */
package ca.on.gov.edu.common.web.util.exception;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExceptionLoggingDecorator {
	private static List<ExceptionLoggingHandle>	handles	= null;
	private static Log							log		= LogFactory.getLog(ExceptionLoggingDecorator.class);

	static {
		handles = new ArrayList<ExceptionLoggingHandle>();
		handles.add(new NonCriticalSystemExceptionLoggingHandle());
		handles.add(new BookMarkLoggingHandle());
		handles.add(new MultiTabLoggingHandle());
		handles.add(new ViewExpiredLoggingHandle());
	}

	public ExceptionLoggingDecorator() {
	}

	public static String handle(String incidentId, Throwable throwable, HttpServletRequest request, HttpServletResponse response) {
		try {
			// Order settles overlaps: an error caused by both NonCriticalSystemException and
			// ApplicationRefererException gets the T_ prefix and never -BM.
			for (ExceptionLoggingHandle handle : handles) {
				if (handle.isTargetCause(incidentId, throwable)) {
					return handle.handle(incidentId, throwable, request, response);
				}
			}
		} catch (Exception ex) {
			// A failure inside any handle is logged, and the original id is returned.
			log.fatal("failed in ExceptionLoggingDecorator - ", ex);
		}
		return incidentId;
	}
}
