package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.web.InitialContextListener;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives classes that Spring does not manage (filters, listeners, JSF handlers) access to the
 * application's Spring context. Declare it as a bean in the application context:
 *
 * <pre>
 *   &lt;bean class="ca.on.gov.edu.common.util.SpringApplicationContext"/&gt;
 * </pre>
 */
public class SpringApplicationContext implements ApplicationContextAware {

	/**
	 * Static so that classes outside Spring can reach it; it stays null until Spring creates this
	 * bean.
	 */
	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// An instance method writes the static field, so the last context to create this bean
		// wins; Mocks.spring relies on that to swap contexts between tests.
		SpringApplicationContext.context = applicationContext;
	}

	/** False while no Spring context has been set. */
	public static boolean containsBean(String beanName) {
		return context != null && context.containsBean(beanName);
	}

	public static Object getBean(String beanName) {
		// Unlike containsBean, this throws NullPointerException while no context is set.
		return context.getBean(beanName);
	}

	/** The application name that InitialContextListener read at start-up. */
	public static String retrieveAppIdentifer() {
		return InitialContextListener.appName;
	}
}
