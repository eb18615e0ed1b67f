/*
 * Tests language choice through LocaleUtil, the language switch in CommonTaskBean and
 * ReferenceBundle lookups. Each test drives them with a POST request and response installed in the
 * mocked FacesContext. The language comes from the lang parameter or the sfalang cookie, and a
 * supportedLanguage Spring bean overrides the cookie. With neither parameter nor cookie the locale
 * is Locale.CANADA, and French gives Locale.CANADA_FRENCH.
 */
package ca.on.gov.edu.common.web.util;

import static org.junit.Assert.assertEquals;

import ca.on.gov.edu.common.Mocks;
import ca.on.gov.edu.common.managedbean.CommonTaskBean;

import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class LocaleTest {
	private MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/index.xhtml");
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@Before
	public void setUp() {
		Mocks.faces(request, response);
		// Mocks.spring() with no beans runs before and after each test, so the supportedLanguage
		// bean from one test cannot reach another.
		Mocks.spring();
	}

	@After
	public void tearDown() {
		Mocks.spring();
	}

	@Test
	public void languageFromParameterCookieOrSupportedLanguageBean() {
		assertEquals(Locale.CANADA, LocaleUtil.getCurrentLocale());
		// The parameter FR is lowercased for the language but stored unchanged in the sfalang
		// cookie.
		request.setParameter("lang", "FR");
		assertEquals("fr", LocaleUtil.getLanguage());
		assertEquals("FR", response.getCookie("sfalang").getValue());
		request.removeAllParameters();
		request.setCookies(new Cookie("sfalang", "fr"));
		assertEquals(Locale.CANADA_FRENCH, LocaleUtil.getCurrentLocale());
		Mocks.spring("supportedLanguage", "en");
		assertEquals("en", LocaleUtil.getLanguage());
	}

	@Test
	public void switchLocaleSetsTheOtherLanguageAndRedirects() {
		// With no cookie the language is English, so switching sets fr and redirects to the same
		// URI with commonTask=Y.
		new CommonTaskBean().switchLocale();
		assertEquals("fr", response.getCookie("sfalang").getValue());
		assertEquals("/app/index.xhtml?commonTask=Y", response.getRedirectedUrl());
		request.setCookies(new Cookie("sfalang", "fr"));
		response = new MockHttpServletResponse();
		// The new response must also be installed in the faces mock, or the bean would write to
		// the old one.
		Mocks.faces(request, response);
		new CommonTaskBean().switchLocale();
		assertEquals("en", response.getCookie("sfalang").getValue());
	}

	@Test
	public void referenceBundleInBothLanguagesAndMissingKey() {
		ReferenceBundle bundle = new ReferenceBundle();
		bundle.setBundleName("ca.on.gov.edu.common.messages");
		// The simple map exposes the bundle under the name label, and lookups go through
		// get("label").
		bundle.setSimpleMap(Collections.singletonMap("label", "label"));
		bundle.init();
		assertEquals("Title", bundle.get("label").get("title"));
		// A missing key comes back wrapped in ???.
		assertEquals("???missing???", bundle.get("label").get("missing"));
		request.setCookies(new Cookie("sfalang", "fr"));
		// The same bundle answers in French once the cookie says fr, so the language is chosen at
		// each lookup, not at init.
		assertEquals("Titre", bundle.get("label").get("title"));
	}
}
