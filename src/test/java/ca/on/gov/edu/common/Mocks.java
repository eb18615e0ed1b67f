package ca.on.gov.edu.common;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ca.on.gov.edu.common.util.SpringApplicationContext;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.support.StaticApplicationContext;

/**
 * Test helper: the current FacesContext over spring-test's servlet mocks, and the Spring context
 * in which the library looks up the beans an application declares.
 */
public abstract class Mocks extends FacesContext {

	/** A mock FacesContext, made the current instance, whose external context holds the request and response. */
	public static FacesContext faces(HttpServletRequest request, HttpServletResponse response) {
		// Deep stubs let chained calls such as getExternalContext().getRequest() be stubbed
		// without building each mock by hand.
		FacesContext context = mock(FacesContext.class, RETURNS_DEEP_STUBS);
		when(context.getExternalContext().getRequest()).thenReturn(request);
		when(context.getExternalContext().getResponse()).thenReturn(response);
		// setCurrentInstance is protected on FacesContext, which is why this helper extends it.
		setCurrentInstance(context);
		return context;
	}

	/** Starts a Spring context that declares SpringApplicationContext and the given name, bean pairs. */
	public static void spring(Object... namesAndBeans) {
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("springApplicationContext", SpringApplicationContext.class);
		// Arguments alternate name and bean; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndBeans.length; i += 2) {
			context.getBeanFactory().registerSingleton((String) namesAndBeans[i], namesAndBeans[i + 1]);
		}
		// refresh creates the SpringApplicationContext bean, which stores this context statically;
		// spring() with no arguments swaps in an empty one.
		context.refresh();
	}
}
