/*
 * Checks four small JSF helpers: JsfFunctions.concat and hasMessage, the expression factory lookup
 * in FaceletsInitilializer, and the ViewScope and FlashScope Spring scopes. The scope test runs
 * the same get, get, remove, get sequence on both scopes. It uses a mocked FacesContext that holds
 * a real UIViewRoot and a map-backed Flash.
 */
package ca.on.gov.edu.common.web.jsf.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ca.on.gov.edu.common.Mocks;
import ca.on.gov.edu.common.web.jsf.component.JsfFunctions;
import ca.on.gov.edu.common.web.scope.FlashScope;
import ca.on.gov.edu.common.web.scope.ViewScope;

import java.util.Collections;
import java.util.HashMap;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.Flash;

import org.junit.Test;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

import com.sun.el.ExpressionFactoryImpl;

public class JsfExtensionsTest {

	@Test
	public void concatWithNullsAndHasMessage() {
		assertEquals("ab", JsfFunctions.concat("a", "b"));
		// A null operand counts as empty, so two nulls give an empty string rather than null or
		// the text null.
		assertEquals("a", JsfFunctions.concat("a", null));
		assertEquals("", JsfFunctions.concat(null, null));
		FacesContext context = Mocks.faces(null, null);
		// hasMessage is true when getMessages for that client id yields a message, and false for
		// an empty iterator.
		when(context.getMessages("form:name")).thenReturn(Collections.singletonList(new FacesMessage("bad")).iterator());
		when(context.getMessages("form:remarks")).thenReturn(Collections.<FacesMessage>emptyIterator());
		assertTrue(JsfFunctions.hasMessage("form:name"));
		assertFalse(JsfFunctions.hasMessage("form:remarks"));
	}

	@Test
	public void expressionFactoryNamedByTheInitParameter() {
		ExternalContext external = mock(ExternalContext.class);
		// The parameter names a class to create. A name that cannot be loaded gives null rather
		// than an exception.
		when(external.getInitParameter("org.apache.myfaces.EXPRESSION_FACTORY")).thenReturn(ExpressionFactoryImpl.class.getName());
		assertTrue(FaceletsInitilializer.getUserDefinedExpressionFactory(external) instanceof ExpressionFactoryImpl);
		when(external.getInitParameter("org.apache.myfaces.EXPRESSION_FACTORY")).thenReturn("org.example.NoExpressionFactory");
		assertNull(FaceletsInitilializer.getUserDefinedExpressionFactory(external));
	}

	@Test
	public void scopedBeanCreatedOnceUntilRemoved() {
		FacesContext context = Mocks.faces(null, null);
		// ViewScope gets a real UIViewRoot instead of a stubbed one.
		when(context.getViewRoot()).thenReturn(new UIViewRoot());
		// delegatesTo passes the Flash's Map methods to a HashMap, so values put into the flash
		// can be read back.
		Flash flash = mock(Flash.class, delegatesTo(new HashMap<String, Object>()));
		when(context.getExternalContext().getFlash()).thenReturn(flash);
		ObjectFactory<Object> factory = new ObjectFactory<Object>() {
			public Object getObject() {
				return new Object();
			}
		};
		for (Scope scope : new Scope[] { new ViewScope(), new FlashScope() }) {
			// The first get calls the factory and the second returns the same bean. remove returns
			// that bean, and a get after remove builds a new one.
			Object bean = scope.get("bean", factory);
			assertSame(bean, scope.get("bean", factory));
			assertSame(bean, scope.remove("bean"));
			assertNotSame(bean, scope.get("bean", factory));
		}
	}
}
