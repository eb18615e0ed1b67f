package ca.on.gov.edu.example;

import ca.on.gov.edu.common.web.fileupload.DeferredStrategy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The example's strategy for FileUploadDeferredFilter: logs the bytes it is told were consumed.
 */
public class LoggingDeferredStrategy implements DeferredStrategy {

	private static final Log log = LogFactory.getLog(LoggingDeferredStrategy.class);

	/**
	 * Writes one info line for each call.
	 */
	public void consume(int read) {
		log.info("consumed " + read + " bytes");
	}
}
