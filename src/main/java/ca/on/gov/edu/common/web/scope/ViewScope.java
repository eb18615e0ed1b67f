package ca.on.gov.edu.common.web.scope;

import java.util.Map;

import javax.faces.context.FacesContext;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

/**
 * Scope of view is within a page.  Objects created in one page will NOT be passed to the next page.
 */ 
public class ViewScope implements Scope {
	
	public ViewScope() {
		super();
	}

	/**
	 * Needs a view root on the current FacesContext. Beans are kept in its view map, so they are
	 * shared within one view and not carried to another.
	 */
	public Object get(String name, ObjectFactory<?> objectFactory) {
		Map viewMap = FacesContext.getCurrentInstance().getViewRoot().getViewMap();
		if (viewMap.containsKey(name))
			return viewMap.get(name);

		Object object = objectFactory.getObject();
		viewMap.put(name, object);
		return object;
	}

	public String getConversationId() {
		return null;
	}

	/**
	 * Callbacks are discarded, so destroy methods never run for beans in this scope.
	 */
	public void registerDestructionCallback(String name, Runnable callback) {
	}

	public Object remove(String name) {
		Map viewMap = FacesContext.getCurrentInstance().getViewRoot().getViewMap();
		return viewMap.remove(name);
	}

	public Object resolveContextualObject(String key) {
		return null;
	}

}
