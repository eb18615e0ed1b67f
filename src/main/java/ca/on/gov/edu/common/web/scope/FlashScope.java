package ca.on.gov.edu.common.web.scope;

import javax.faces.context.FacesContext;
import javax.faces.context.Flash;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

/**
 * Scope of flash is the beginning of eh next request.  Objects created in one page
 * will be passed to the next page.
 */
public class FlashScope implements Scope {
	
	public FlashScope() {
		super();
	}

	/**
	 * Returns the flash entry when present. Otherwise it creates the bean once and puts it in the
	 * flash so it carries to the next request. A stored null still counts as present.
	 */
	public Object get(String name, ObjectFactory<?> objectFactory) {
		Flash flash = FacesContext.getCurrentInstance().getExternalContext().getFlash();
		if (flash.containsKey(name))
			return flash.get(name);

		Object object = objectFactory.getObject();
		flash.put(name, object);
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
		Flash flash = FacesContext.getCurrentInstance().getExternalContext().getFlash();
		return flash.remove(name);
	}

	public Object resolveContextualObject(String key) {
		return null;
	}

}
