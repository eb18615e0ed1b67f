/*
 * Tests the page token, the exit page stack of the session bean and the incident error bean.
 * Before each test, setUp installs spring-test mocks as the current FacesContext. JUnit makes a
 * new instance for each test, so each one starts with a fresh request, session and response.
 */
package ca.on.gov.edu.common.managedbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.on.gov.edu.common.Mocks;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ManagedBeanTest {
	private MockHttpServletRequest request = new MockHttpServletRequest();
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@Before
	public void setUp() {
		Mocks.faces(request, response);
	}

	/**
	 * A minimal page bean whose onload only saves a token, like IndexBean's.
	 */
	private static AbstractManagedBean page() {
		return new AbstractManagedBean() {
			public String onload() {
				savePageToken();
				return null;
			}
		};
	}

	@Test
	public void pageTokenSavedInTheSessionAndCheckedOnPostBack() {
		AbstractManagedBean page = page();
		page.onload();
		assertEquals(page.getPageToken(), request.getSession().getAttribute(AbstractManagedBean.PAGE_TOKEN_KEY));
		AbstractManagedBean postBack = page();
		// A new bean holds no token, so it fails the check until it is given the token the loaded
		// page stored.
		assertFalse(postBack.isValidPageToken());
		postBack.setPageToken(page.getPageToken());
		assertTrue(postBack.isValidPageToken());
		// Loading any page stores a new token in the session, so the older token stops matching.
		page().onload(); // the same session shows another page
		assertFalse(postBack.isValidPageToken());
	}

	@Test
	public void exitPageStack() {
		AbstractManagedSessionBean session = new AbstractManagedSessionBean();
		assertNull(session.retrieveExitPage());
		session.addExitPage("/a.xhtml");
		session.addExitPage("/b.xhtml");
		// The repeated /b.xhtml and the blank entry are not stacked, so two retrievals below empty
		// the stack.
		session.addExitPage("/b.xhtml");
		session.addExitPage(" ");
		// queryExitPage reads the top without removing it, so the next retrieve returns the same
		// page.
		assertEquals("/b.xhtml", session.queryExitPage());
		assertEquals("/b.xhtml", session.retrieveExitPage());
		assertEquals("/a.xhtml", session.retrieveExitPage());
		assertNull(session.queryExitPage());
		session.addExitPage("/c.xhtml");
		session.clearExitPage();
		assertNull(session.retrieveExitPage());
	}

	@Test
	public void incidentIdReadFromItsCookieWhichIsCleared() {
		// A T_ prefix marks a non-critical incident; the id "123" below, without the prefix, is
		// reported critical.
		request.setCookies(new Cookie("sfaIncidentId", "T_123"));
		IncidentErrorBean timeout = new IncidentErrorBean();
		assertEquals("T_123", timeout.getIncidentId());
		assertFalse(timeout.isCritial());
		// Reading the id expires the cookie with an empty value and a max age of 0.
		assertEquals("", response.getCookie("sfaIncidentId").getValue());
		assertEquals(0, response.getCookie("sfaIncidentId").getMaxAge());
		request.setCookies(new Cookie("sfaIncidentId", "123"));
		assertTrue(new IncidentErrorBean().isCritial());
	}
}
