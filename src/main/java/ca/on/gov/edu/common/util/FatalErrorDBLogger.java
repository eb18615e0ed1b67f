package ca.on.gov.edu.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Records fatal errors in the FATAL_ERROR_LOG table (created by fatal_error_log.sql beside this class). FatalErrorLogger
 * looks it up as the Spring bean "fatalErrorDBLogger":
 *
 * <pre>
 *   &lt;bean id="fatalErrorDBLogger" class="ca.on.gov.edu.common.util.FatalErrorDBLogger"&gt;
 *     &lt;property name="dataSource" ref="dataSource"/&gt;
 *   &lt;/bean&gt;
 * </pre>
 */
public class FatalErrorDBLogger {

	private static final String INSERT_SQL = "INSERT INTO FATAL_ERROR_LOG"
			+ " (INCIDENT_ID, STACK_TRACE, REMOTE_ADDR, APP_NAME, REQUEST_PARAMETERS, LOGGED_AT)"
			+ " VALUES (?, ?, ?, ?, ?, ?)";

	/**
	 * Null until setDataSource has been called; log needs it set first.
	 */
	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * Inserts one row for the incident.
	 */
	public void log(String incidentId, Throwable t, String remoteAddr, String appName, String requestParameters) {
		// A null throwable stores a null stack trace instead of failing.
		String stackTrace = null;
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			stackTrace = sw.toString();
		}
		// Arguments follow the column order of INSERT_SQL; LOGGED_AT takes the application
		// server's clock, not the database's.
		jdbcTemplate.update(INSERT_SQL, incidentId, stackTrace, remoteAddr, appName, requestParameters, new Date());
	}
}
