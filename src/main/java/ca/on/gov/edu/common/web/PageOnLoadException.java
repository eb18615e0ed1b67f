package ca.on.gov.edu.common.web;

import ca.on.gov.edu.common.exception.SystemException;

/**
 * Exception thrown from OnLoadPhaseListener when the on load action throws during the processing of beforePhase
 * 
 */
public class PageOnLoadException extends SystemException {

    private static final long serialVersionUID = 5814276213559608822L;
    
    /**
     * Uses the no-argument super constructor and attaches the cause afterwards.
     */
    public PageOnLoadException(Throwable cause) {
        initCause(cause);
    }
}
