/*
 * Tests incident handling: the incident id cookie and its marks, ending the login, the row written
 * to FATAL_ERROR_LOG, the JSF exception handler's redirects and the landing servlet's error path.
 * An H2 database built from fatal_error_log.sql lives for the whole class. Each test gets a fresh
 * Spring context holding the database logger and an exception-to-page mapping. The request is a
 * POST to /app/list.xhtml with context path /app, so redirects are expected under /app.
 */
package ca.on.gov.edu.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import ca.on.gov.edu.common.Mocks;
import ca.on.gov.edu.common.exception.ApplicationRefererException;
import ca.on.gov.edu.common.exception.NonCriticalSystemException;
import ca.on.gov.edu.common.exception.PageTokenDifferenceException;
import ca.on.gov.edu.common.util.FatalErrorDBLogger;
import ca.on.gov.edu.common.web.util.FatalErrorHelper;

import java.util.Arrays;

import javax.faces.FacesException;
import javax.faces.application.ViewExpiredException;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.myfaces.context.ExceptionHandlerFactoryImpl;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class FatalErrorTest {
	/**
	 * The field is static so the database is built once for all tests and shut down after them.
	 */
	private static EmbeddedDatabase database;

	private MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/list.xhtml");
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@BeforeClass
	public static void createDatabase() {
		database = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
				.addScript("classpath:ca/on/gov/edu/common/util/fatal_error_log.sql").build();
	}

	@AfterClass
	public static void shutdownDatabase() {
		database.shutdown();
	}

	@Before
	public void setUp() {
		FatalErrorDBLogger dbLogger = new FatalErrorDBLogger();
		dbLogger.setDataSource(database);
		// Each mapping entry is an exception class name and a page, separated by " : ".
		Mocks.spring("fatalErrorDBLogger", dbLogger, "exceptionHandlerMapping",
				Arrays.asList("javax.faces.application.ViewExpiredException : /timeout.xhtml"));
		request.setContextPath("/app");
	}

	@After
	public void tearDown() {
		// An empty context replaces this test's beans so they do not reach later tests.
		Mocks.spring();
	}

	@Test
	public void incidentIdMarkedByItsCause() {
		// T_ marks a non-critical cause even when it is wrapped in a FacesException. -BM marks a
		// referer failure and -MT a page token failure. A ViewExpiredException adds no mark.
		assertEquals("T_<id>", incidentCookie(new FacesException(new NonCriticalSystemException())));
		assertEquals("<id>-BM", incidentCookie(new ApplicationRefererException()));
		assertEquals("<id>-MT", incidentCookie(new PageTokenDifferenceException()));
		assertEquals("<id>", incidentCookie(new ViewExpiredException()));
	}

	private String incidentCookie(Throwable t) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		String id = FatalErrorHelper.handleException(t, request, response);
		// Replacing the returned id with <id> leaves only the marks around it to compare.
		return response.getCookie(FatalErrorHelper.INCIDENT_ID_COOKIE).getValue().replace(id, "<id>");
	}

	@Test
	public void incidentEndsTheLoginAndIsWrittenToTheDatabase() {
		MockHttpSession session = (MockHttpSession) request.getSession();
		// These are the login token cookie and the session cookie, both of which the incident must
		// expire.
		request.setCookies(new Cookie("LtpaToken2", "token"), new Cookie("JSESSIONID", session.getId()));
		request.setParameter("x", "1");
		// Password must reach the log masked, and the JSF view state must not appear in the logged
		// parameters.
		request.setParameter("Password", "secret");
		request.setParameter("javax.faces.ViewState", "state");
		String id = FatalErrorHelper.handleException(new IllegalStateException("boom"), request, response);
		assertTrue(session.isInvalid());
		assertEquals(0, response.getCookie("LtpaToken2").getMaxAge());
		assertEquals(0, response.getCookie("JSESSIONID").getMaxAge());
		JdbcTemplate jdbc = new JdbcTemplate(database);
		String sql = "SELECT REMOTE_ADDR || ' ' || REQUEST_PARAMETERS FROM FATAL_ERROR_LOG WHERE INCIDENT_ID = ?";
		String row = jdbc.queryForObject(sql, String.class, id);
		assertTrue(row, row.startsWith("127.0.0.1 Request Parameters-java.lang.IllegalStateException: boom-[" + id + "]"));
		// The tail lists Password masked and x=1, with the view state left out.
		assertTrue(row, row.endsWith(" -- , Password=****, x=1"));
	}

	@Test
	public void queuedExceptionRedirectsToItsMappedPageOrTheErrorPage() {
		assertEquals("/app/timeout.xhtml", handle(new ViewExpiredException()));
		// The mapping also finds ViewExpiredException as the cause of a FacesException. An
		// unmapped exception goes to error.xhtml.
		assertEquals("/app/timeout.xhtml", handle(new FacesException(new ViewExpiredException())));
		assertEquals("/app/error.xhtml", handle(new IllegalStateException()));
	}

	private String handle(Throwable t) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		FacesContext context = Mocks.faces(request, response);
		// MyFaces' default factory serves as the parent whose handler gets wrapped.
		ExceptionHandler handler = new SimpleCustomExceptionHandlerFactory(new ExceptionHandlerFactoryImpl()).getExceptionHandler();
		handler.processEvent(new ExceptionQueuedEvent(new ExceptionQueuedEventContext(context, t)));
		handler.handle();
		// The handler must end the JSF response after its redirect and leave no queued event
		// unhandled.
		verify(context).responseComplete();
		assertFalse(handler.getUnhandledExceptionQueuedEvents().iterator().hasNext());
		assertTrue(response.getCookie(FatalErrorHelper.INCIDENT_ID_COOKIE).getValue().length() > 0);
		return response.getRedirectedUrl();
	}

	@Test
	public void landingServletDispatchesOrRecordsTheIncident() throws Exception {
		AbstractLandingPageServlet servlet = new AbstractLandingPageServlet() {
			protected void dispatch(HttpServletRequest request, HttpServletResponse response) {
				if (request.getParameter("page") == null) {
					throw new IllegalArgumentException("unknown landing page");
				}
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			}
		};
		// With a page parameter the dispatch succeeds, and its 204 status reaches the response.
		request.setParameter("page", "list");
		servlet.service(request, response);
		assertEquals(HttpServletResponse.SC_NO_CONTENT, response.getStatus());
		request.removeAllParameters();
		// A fresh response ensures the redirect and cookie checked below come only from the
		// failing call.
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		// The IllegalArgumentException from dispatch becomes a redirect to the error page with an
		// incident cookie.
		assertEquals("/app/error.xhtml", response.getRedirectedUrl());
		assertTrue(response.getCookie(FatalErrorHelper.INCIDENT_ID_COOKIE).getValue().length() > 0);
	}
}
