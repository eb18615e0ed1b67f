package ca.on.gov.edu.common.web;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

/**
 * Exception handler factory that wraps the parent's handler in {@link SimpleCustomExceptionHandler};
 * the library's META-INF/faces-config.xml registers it.
 */
public class SimpleCustomExceptionHandlerFactory extends ExceptionHandlerFactory {

	private ExceptionHandlerFactory parent;

	/**
	 * JSF passes in the previous factory; keeping it lets the standard handler sit under the
	 * wrapper.
	 */
	public SimpleCustomExceptionHandlerFactory(ExceptionHandlerFactory parent) {
		this.parent = parent;
	}

	@Override
	public ExceptionHandler getExceptionHandler() {
		// Each call builds a new wrapper around whatever handler the parent gives.
		return new SimpleCustomExceptionHandler(parent.getExceptionHandler());
	}

	@Override
	public ExceptionHandlerFactory getWrapped() {
		return parent;
	}
}
