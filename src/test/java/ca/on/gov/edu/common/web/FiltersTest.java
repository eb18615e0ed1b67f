/*
 * Tests the servlet filters, the context listener and SecurityUtil.cleanAll against Spring mock
 * requests. Each test checks redirects, session attributes, cookies and whether the chain was
 * reached. Within a test, the single request field is changed step by step, while doFilter gives
 * each run a new response and chain, so chain.getRequest() shows whether that run went through.
 * The security context and the Mocks Spring setup are global state, so tearDown resets both after
 * every test.
 */
package ca.on.gov.edu.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.on.gov.edu.common.Mocks;
import ca.on.gov.edu.common.web.fileupload.DeferredStrategy;
import ca.on.gov.edu.common.web.fileupload.FileUploadDeferredFilter;
import ca.on.gov.edu.common.web.util.SecurityUtil;

import java.util.List;

import javax.servlet.Filter;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.MDC;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.session.SessionRegistryImpl;

public class FiltersTest {
	private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/index.xhtml");
	private MockHttpServletResponse response;
	private MockFilterChain chain;

	@After
	public void tearDown() {
		// The holder's context is bound to the thread, so without clearing it a login made in one
		// test would still be present in the next.
		SecurityContextHolder.clearContext();
		// Calling Mocks.spring() with no arguments is also how the multipart test drops its
		// registered strategy bean.
		Mocks.spring();
	}

	/**
	 * Arguments are read in pairs as name then value, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name. No arguments give an empty config.
	 */
	private static MockFilterConfig config(String... namesAndValues) {
		MockFilterConfig config = new MockFilterConfig();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			config.addInitParameter(namesAndValues[i], namesAndValues[i + 1]);
		}
		return config;
	}

	/** Runs the filter on the request with a new response and chain; chain.getRequest() is null unless it went on. */
	private void doFilter(Filter filter) throws Exception {
		response = new MockHttpServletResponse();
		chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
	}

	private static void login(String user) {
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user, null));
	}

	@Test
	public void timedOutRequestGoesToTheTimeoutPageUnlessGetOfALandingPage() throws Exception {
		SSOSessionTimeoutFilter filter = new SSOSessionTimeoutFilter();
		// landingPages is a semicolon-separated list with spaces around the entries. The relative
		// timeoutPage ends up under the context path, as /app/timeout.xhtml below.
		filter.init(config("timeoutPage", "timeout.xhtml", "landingPages", "/index.xhtml; /landing"));
		request.setContextPath("/app");
		// An invalid requested session id is what makes this request count as timed out.
		request.setRequestedSessionIdValid(false);
		// This GET of /app/index.xhtml matches the landing page /index.xhtml once /app is taken
		// off, so it passes through.
		doFilter(filter);
		assertNotNull(chain.getRequest());
		// The same URI sent by POST is not exempt.
		request.setMethod("POST");
		doFilter(filter);
		assertEquals("/app/timeout.xhtml", response.getRedirectedUrl());
		assertNull(chain.getRequest());
		request.setMethod("GET");
		request.setRequestURI("/app/list.xhtml");
		doFilter(filter);
		// A GET of a page missing from the list is also redirected.
		assertEquals("/app/timeout.xhtml", response.getRedirectedUrl());
		try {
			// Without timeoutPage, init rejects the config.
			new SSOSessionTimeoutFilter().init(config("landingPages", "/index.xhtml"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void springContextOfAnotherUserIsRemovedAndTheUidKept() throws Exception {
		SSOFilter filter = new SSOFilter();
		filter.init(config());
		SecurityContextImpl alice = new SecurityContextImpl();
		alice.setAuthentication(new TestingAuthenticationToken(new User("alice", "", AuthorityUtils.NO_AUTHORITIES), null));
		MockHttpSession session = (MockHttpSession) request.getSession();
		// SPRING_SECURITY_CONTEXT is the session key under which Spring Security keeps its
		// context, so the filter finds alice's context there.
		session.setAttribute("SPRING_SECURITY_CONTEXT", alice);
		request.setRemoteUser("alice");
		// The remote user matches the principal's name, so the context stays and the uid is
		// stored.
		doFilter(filter);
		assertSame(alice, session.getAttribute("SPRING_SECURITY_CONTEXT"));
		assertEquals("alice", session.getAttribute(SSOFilter.UID_KEY_IN_SESSION));
		// A different remote user makes the filter drop the stored context, but it still continues
		// the chain.
		request.setRemoteUser("bob");
		doFilter(filter);
		assertNull(session.getAttribute("SPRING_SECURITY_CONTEXT"));
		assertNotNull(chain.getRequest());
		session.clearAttributes();
		// With ltpaRenewDisabled set on a cleared session, no uid is written.
		filter.init(config("ltpaRenewDisabled", "true"));
		doFilter(filter);
		assertNull(session.getAttribute(SSOFilter.UID_KEY_IN_SESSION));
	}

	@Test
	public void onekeyPidOfAnotherUserEndsTheSessionAndRedirects() throws Exception {
		OnekeyFilter filter = new OnekeyFilter();
		filter.init(config());
		login("alice");
		// With no pid header, the logged-in request goes through.
		doFilter(filter);
		assertNotNull(chain.getRequest());
		// pid ALICE is accepted for the user alice, so the comparison ignores case.
		request.addHeader("pid", "ALICE");
		doFilter(filter);
		assertNotNull(chain.getRequest());
		// A new request is needed because addHeader appends values, and the session must belong to
		// this request so that its invalidation can be checked.
		request = new MockHttpServletRequest("GET", "/app/index.xhtml");
		request.addHeader("pid", "bob");
		MockHttpSession session = (MockHttpSession) request.getSession();
		doFilter(filter);
		// pid bob against the logged-in alice ends the session and redirects to the requested URI
		// instead of continuing.
		assertEquals("/app/index.xhtml", response.getRedirectedUrl());
		assertNull(chain.getRequest());
		assertTrue(session.isInvalid());
	}

	@Test
	public void sessionUsedFromAnotherAddressIsRefused() throws Exception {
		WebsphereConcurrentSessionFilter filter = new WebsphereConcurrentSessionFilter();
		filter.setSessionRegistry(new SessionRegistryImpl());
		filter.afterPropertiesSet();
		doFilter(filter);
		doFilter(filter);
		assertNotNull(chain.getRequest());
		// The same session from a new address throws, with both addresses in the message.
		request.setRemoteAddr("127.0.0.2");
		try {
			doFilter(filter);
			fail();
		} catch (RuntimeException e) {
			assertEquals("session hijack detected. - newIP: 127.0.0.2, savedIp: 127.0.0.1", e.getMessage());
		}
	}

	@Test
	public void clientInfoInTheMdcDuringTheChainOnly() throws Exception {
		// With only a cookie, the client info is c: plus the address and the cookie value.
		request.setCookies(new Cookie("JSESSIONID", "abc"));
		assertEquals("c:127.0.0.1:abc", clientInfoDuringChain());
		// The argument is evaluated first, so getSession() creates the session before the filter
		// runs and the prefix becomes s: with that session id.
		assertEquals("s:127.0.0.1:" + request.getSession().getId(), clientInfoDuringChain());
		// Once doFilter returns, the key is gone from the MDC.
		assertNull(MDC.get(MdcLogfilter.MDC_KEY_CLIENT_INFO));
	}

	private Object clientInfoDuringChain() throws Exception {
		// A one-element array lets the lambda chain, which may only capture effectively final
		// locals, hand back the value it read inside the filter.
		final Object[] clientInfo = new Object[1];
		new MdcLogfilter().doFilter(request, new MockHttpServletResponse(),
				(req, res) -> clientInfo[0] = MDC.get(MdcLogfilter.MDC_KEY_CLIENT_INFO));
		return clientInfo[0];
	}

	@Test
	public void appNameWithoutItsSuffix() {
		MockServletContext context = new MockServletContext();
		// With no init parameters, the listener reads the WebSphere application-name attribute and
		// drops the WEB suffix, so exampleWEB gives example.
		context.setAttribute("com.ibm.websphere.servlet.application.name", "exampleWEB");
		InitialContextListener listener = new InitialContextListener();
		listener.contextInitialized(new ServletContextEvent(context));
		assertEquals("example", InitialContextListener.appName);
		// These parameters point the listener to the appName attribute and set the suffix to -app.
		// orders-App gives orders, so the suffix match ignores case.
		context.addInitParameter("attribute4AppName", "appName");
		context.addInitParameter("attribute4RemovableAppNameSuffix", "-app");
		context.setAttribute("appName", "orders-App");
		listener.contextInitialized(new ServletContextEvent(context));
		assertEquals("orders", InitialContextListener.appName);
		// A value equal to the suffix is kept whole instead of becoming empty.
		context.setAttribute("appName", "-app");
		listener.contextInitialized(new ServletContextEvent(context));
		assertEquals("-app", InitialContextListener.appName);
	}

	@Test
	public void multipartRequestIsWrappedAndItsBytesCounted() throws Exception {
		final int[] consumed = { 0 };
		// Adds up each count the strategy is given, so the total can be compared with the body
		// length.
		DeferredStrategy strategy = read -> consumed[0] += read;
		// Registered under the id that beanId4DeferredStrategy names.
		Mocks.spring("uploadStrategy", strategy);
		FileUploadDeferredFilter filter = new FileUploadDeferredFilter();
		filter.init(config("beanId4DeferredStrategy", "uploadStrategy"));
		// A GET is not multipart, so the chain receives the very same request object.
		doFilter(filter);
		assertSame(request, chain.getRequest());
		// One file part named f, with file a.txt holding hello, framed by the boundary xyz.
		byte[] body = ("--xyz\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nhello\r\n--xyz--\r\n").getBytes();
		request.setMethod("POST");
		request.setContentType("multipart/form-data; boundary=xyz");
		request.setContent(body);
		final List<?>[] items = new List<?>[1];
		// The chain parses the request it receives with commons-fileupload, showing that the
		// wrapped request still yields the full body.
		filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
			try {
				items[0] = new ServletFileUpload(new DiskFileItemFactory()).parseRequest((HttpServletRequest) req);
			} catch (FileUploadException e) {
				throw new ServletException(e);
			}
		});
		assertEquals("hello", ((FileItem) items[0].get(0)).getString());
		// The strategy was told of every byte read, one sum for the whole body.
		assertEquals(body.length, consumed[0]);
		// With no strategy bean, even a multipart POST is passed on unwrapped.
		Mocks.spring();
		doFilter(filter);
		assertSame(request, chain.getRequest());
	}

	@Test
	public void cleanAllEndsTheLoginAndExpiresTheServerCookies() {
		login("alice");
		MockHttpSession session = (MockHttpSession) request.getSession();
		// Three server cookies plus the sfalang language cookie.
		request.setCookies(new Cookie("LtpaToken2", "l"), new Cookie("JSESSIONID", "j"), new Cookie("WASPostParam", "w"),
				new Cookie("sfalang", "fr"));
		response = new MockHttpServletResponse();
		SecurityUtil.cleanAll(request, response);
		assertNull(SecurityContextHolder.getContext().getAuthentication());
		assertTrue(session.isInvalid());
		for (String name : new String[] { "LtpaToken2", "JSESSIONID", "WASPostParam" }) {
			// A max-age of 0 expires the cookie in the browser, and the name argument labels any
			// failure.
			assertEquals(name, 0, response.getCookie(name).getMaxAge());
		}
		// The language cookie is left alone rather than expired.
		assertNull(response.getCookie("sfalang"));
	}
}
