/*
 * Tests OnLoadPhaseListener before the render phase. The listener reads rules from the file named
 * by the onload-config init parameter, matches the view id exactly or by a trailing * wildcard,
 * runs the rule's action on a GET, and navigates when the result differs from success-result. Each
 * test gets a new mocked FacesContext, which setUp stubs to serve the rules, bind the two action
 * expressions and return the navigation mock.
 */
package ca.on.gov.edu.common.web;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import ca.on.gov.edu.common.Mocks;

import java.io.ByteArrayInputStream;

import javax.faces.FacesException;
import javax.faces.application.NavigationHandler;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.Lifecycle;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class OnLoadPhaseListenerTest {
	/**
	 * /index.xhtml matches exactly, and /list* matches any view id starting with /list. Both treat
	 * success as the result that needs no navigation.
	 */
	private static final String RULES = "<onload-config>"
			+ "<navigation-rule><view-id>/index.xhtml</view-id><action>#{index.onload}</action>"
			+ "<success-result>success</success-result></navigation-rule>"
			+ "<navigation-rule><view-id>/list*</view-id><action>#{list.onload}</action>"
			+ "<success-result>success</success-result></navigation-rule></onload-config>";

	private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/index.xhtml");
	private FacesContext context = Mocks.faces(request, null);
	private MethodBinding index = mock(MethodBinding.class);
	private MethodBinding list = mock(MethodBinding.class);
	private NavigationHandler navigation = mock(NavigationHandler.class);

	@Before
	public void setUp() {
		when(context.getExternalContext().getInitParameter("onload-config")).thenReturn("/WEB-INF/onload-config.xml");
		when(context.getExternalContext().getResourceAsStream("/WEB-INF/onload-config.xml"))
				.thenReturn(new ByteArrayInputStream(RULES.getBytes()));
		// any() covers the parameter-type argument, so only the expression string decides which
		// mock binding is returned.
		when(context.getApplication().createMethodBinding(eq("#{index.onload}"), any())).thenReturn(index);
		when(context.getApplication().createMethodBinding(eq("#{list.onload}"), any())).thenReturn(list);
		when(context.getApplication().getNavigationHandler()).thenReturn(navigation);
	}

	private void render(OnLoadPhaseListener listener, String viewId) {
		// Stubs the view id, then fires beforePhase for RENDER_RESPONSE.
		when(context.getViewRoot().getViewId()).thenReturn(viewId);
		listener.beforePhase(new PhaseEvent(context, PhaseId.RENDER_RESPONSE, mock(Lifecycle.class)));
	}

	@Test
	public void getRunsTheActionOfAnExactOrWildcardRuleAndNavigatesOnAnotherResult() {
		when(index.invoke(eq(context), any())).thenReturn("success");
		when(list.invoke(eq(context), any())).thenReturn("empty");
		OnLoadPhaseListener listener = new OnLoadPhaseListener();
		// index returns success, its success-result, so the navigation handler is never touched.
		render(listener, "/index.xhtml");
		verify(index).invoke(eq(context), any());
		verifyNoInteractions(navigation);
		// /list.xhtml matches /list* and returns empty. Navigation is then handled with the action
		// expression as the source, and the response is marked for rendering.
		render(listener, "/list.xhtml");
		verify(navigation).handleNavigation(context, "#{list.onload}", "empty");
		verify(context).renderResponse();
	}

	@Test
	public void postRunsNothing() {
		// Only the method changes: the rule would match, yet the action is not invoked.
		request.setMethod("POST");
		render(new OnLoadPhaseListener(), "/index.xhtml");
		verifyNoInteractions(index);
	}

	@Test(expected = FacesException.class)
	public void aMissingConfigurationFailsTheRender() {
		// With no onload-config parameter, rendering fails with FacesException.
		when(context.getExternalContext().getInitParameter("onload-config")).thenReturn(null);
		render(new OnLoadPhaseListener(), "/index.xhtml");
	}

	@Test(expected = PageOnLoadException.class)
	public void throwingActionGivesPageOnLoadException() {
		// An EvaluationException from the action comes out as PageOnLoadException.
		when(index.invoke(eq(context), any())).thenThrow(new EvaluationException("no data"));
		render(new OnLoadPhaseListener(), "/index.xhtml");
	}
}
