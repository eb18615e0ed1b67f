package ca.on.gov.edu.common.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Looks for an exception type in a throwable's chain of causes.
 */
public class ExceptionDetector {

	/** True when the throwable or any of its causes is an instance of the class; stops on a cause loop. */
	public boolean isCausedBy(Throwable throwable, Class<?> clz) {
		Set<Throwable> checked = new HashSet<Throwable>();
		// Throwable keeps identity equals, so checked.add returns false exactly when the same
		// cause object comes round again.
		for (Throwable t = throwable; t != null && checked.add(t); t = t.getCause()) {
			if (clz.isInstance(t)) {
				return true;
			}
		}
		return false;
	}
}
