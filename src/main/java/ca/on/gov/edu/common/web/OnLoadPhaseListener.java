/*
 * JSF phase listener that, before the render-response phase of a GET request, runs a configured
 * no-argument on-load action for the view and may navigate elsewhere based on its outcome. Rules
 * are read once from the XML resource named by the onload-config init parameter, sorted and
 * published to a volatile list. Each render looks up the first matching rule and invokes its
 * method expression. A non-success String outcome goes to the navigation handler unless
 * beforeHandleNavigation vetoes it. Exceptions from the action surface as PageOnLoadException.
 */
package ca.on.gov.edu.common.web;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SuppressWarnings("unchecked")
public class OnLoadPhaseListener implements PhaseListener {

    private static final long serialVersionUID = -9133747238136899689L;
    private static Log logger = LogFactory.getLog(OnLoadPhaseListener.class);
    /**
     * Null until the first successful load, then assigned once with the full sorted list. The
     * volatile write publishes the finished list to other request threads.
     */
    private volatile List rules;

    public OnLoadPhaseListener() {
        logger.info("OnLoadPhaseListener created");
    }

    @Override
    public void afterPhase(PhaseEvent event) {
    }

    @Override
    public void beforePhase(PhaseEvent event) {
        processOnLoad(event.getFacesContext(),
                event.getFacesContext().getViewRoot().getViewId());
    }

    @Override
    public PhaseId getPhaseId() {
        // Runs before RENDER_RESPONSE, so the action can navigate before any of the view is
        // written.
        return PhaseId.RENDER_RESPONSE;
    }

    /**
     * Sub-classes can override this method to abort the navigation that
     * follows the on load action.
     *
     * @return true if the handling of the navigation should occur, false if the
     *         handling of the navigation should be aborted
     * @param viewId  The ViewId being processed.
     * @param action  The action that was invoked.
     * @param result The result from the invocation.
     */
    protected boolean beforeHandleNavigation(String viewId, String action,
            String result) {
        return true;
    }

    private void processOnLoad(FacesContext facesContext, String viewId) {
        initialize();

        logger.debug("Processing on load of view " + viewId);

        NavigationRule rule = getRule(viewId);

        if (rule == null) {
            logger.debug("No rule found for view " + viewId);
            return;
        }

        HttpServletRequest httpServletRequest =
            (HttpServletRequest) facesContext.getExternalContext().getRequest();

        // Only GET requests run the action; POST and other methods are skipped.
        if ("GET".equalsIgnoreCase(httpServletRequest.getMethod()) ) {
            processRule(facesContext, rule, viewId);
        } else {
            logger.debug("skipping onload for -- " + viewId);
        }

    }

    private NavigationRule getRule(String viewId) {
        logger.debug("Looking for rule for view " + viewId);

        for (Iterator i = rules.iterator(); i.hasNext();) {
            NavigationRule rule = (NavigationRule) i.next();

            if (rule.getViewId().equals(viewId)) {
                logger.debug("Found rule with exact match");
                return rule;
            } else if (rule.getViewId().endsWith("*")) {
                String path =
                    rule.getViewId().substring(0,
                        rule.getViewId().length() - 1);
                logger.debug("Checking if view starts with " + path);

                if (viewId.startsWith(path)) {
                    logger.debug("Found rule for viewId path " +
                        rule.getViewId());
                    return rule;

                }

            }
        }

        return null;
    }

    private void processRule(FacesContext facesContext, NavigationRule rule,
            String viewId) {
        // The action text is a method expression, resolved with no parameter types and invoked
        // with no arguments.
        MethodBinding binding =
            facesContext.getApplication().createMethodBinding(rule.getAction(),
                new Class[] { });

        if (binding == null) {
            logger.warn("No method found for rule action " + rule.getAction());
            return;
        }

        logger.debug("Invoking action: " + rule.getAction());

        Object result = null;

        try {
            result = binding.invoke(facesContext, new Object[] { });
        } catch (Exception exception) {
            // Any exception from the action is wrapped in PageOnLoadException and propagates out
            // of beforePhase.
            throw new PageOnLoadException(exception);
        }

        // Only a String outcome other than the configured success result navigates; null or
        // non-String results leave the current view. If success-result is missing from the XML it
        // is null, so every String outcome navigates.
        if ((result != null) && (result instanceof String)) {
            if (!result.equals(rule.getSuccessResult())) {
                if (!beforeHandleNavigation(viewId, rule.getAction(),
                        (String) result)) {
                    logger.info(
                        "Before handle navigation has aborted the on load navigation");
                    return;
                }

                logger.debug("Calling navigation handler with result: " +
                    result);
                facesContext.getApplication().getNavigationHandler().handleNavigation(facesContext,
                    rule.getAction(), (String) result);

                // A redirect during navigation marks the response complete, in which case
                // renderResponse is not requested.
                if (!facesContext.getResponseComplete()) {
                    facesContext.renderResponse();
                }

            } else {
                logger.debug(
                    "Result is equal to the success result. Result: " +
                    rule.getSuccessResult());
            }

        } else  {
        	if(logger.isDebugEnabled()){
        		logger.debug(
                    "Result from rule is null or not a string. Result: " +
                    result);
        	}
        }

    }

    /**
     * Lock-free fast path; loadConfiguration re-checks under its lock so that concurrent first
     * requests parse the file only once.
     */
    private void initialize() {
        if (rules != null) {
            return;
        }

        loadConfiguration();
    }

    private synchronized void loadConfiguration() {
        if (rules != null) {
            return;
        }

        // Built in a local list that shadows the field and is assigned only once complete and
        // sorted, so no thread sees a partial list. On any failure the field stays null and the
        // next render retries.
        List rules = new ArrayList();

        String configFile =
            FacesContext.getCurrentInstance().getExternalContext().getInitParameter("onload-config");

        try {
            if (configFile == null) {
                String errorMsg =
                    "The external context did not have the 'onload-config' initialization parameter. Please check your configuration.";
                logger.error(errorMsg);
                // A missing init parameter fails the render with a FacesException, which the outer
                // catch wraps again.
                throw new FacesException(errorMsg);
            }

            logger.info("On Load configuration is being loaded from " +
                configFile);

            Document document;
            try (InputStream in =
                FacesContext.getCurrentInstance().getExternalContext().getResourceAsStream(configFile)) {
                SAXReader reader = new SAXReader();
                // do not resolve external entities or DTDs
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                document = reader.read(in);
            }
            Element root = document.getRootElement();

            // Each navigation-rule child yields one rule from its trimmed view-id, action and
            // success-result texts; a missing child element gives null.
            List rulesList = root.elements("navigation-rule");

            logger.info(rulesList.size() + " rule(s) have been found");

            for (Iterator i = rulesList.iterator(); i.hasNext();) {
                Element element = (Element) i.next();
                rules.add(new NavigationRule(element.elementTextTrim(
                        "view-id"), element.elementTextTrim("action"),
                    element.elementTextTrim("success-result")));

            }

            // Sorts descending by view id through NavigationRule.compareTo, which getRule's
            // first-match search relies on.
            Collections.sort(rules);

            if (logger.isDebugEnabled()) {
                for (Iterator iterator = rules.iterator(); iterator.hasNext();) {
                    NavigationRule rule = (NavigationRule) iterator.next();
                    logger.debug("Rule: " + rule);
                }
            }

            this.rules = rules;
        } catch (Exception e) {
            logger.error("Failed to parse onload configuration", e);
            throw new FacesException("Failed to parse onload configuration", e);
        }

    }

    private class NavigationRule implements Comparable {
        private final String action;
        private final String viewId;
        private final String successResult;

        NavigationRule(String viewId, String action, String successResult) {
            this.viewId = viewId;
            this.action = action;
            this.successResult = successResult;
        }

        String getSuccessResult() {
            return successResult;
        }

        String getAction() {
            return action;
        }

        String getViewId() {
            return viewId;
        }

        @Override
        public String toString() {
            return String.format(
                "view-id: %s, action: %s, success-result: %s", viewId, action,
                successResult);
        }

        @Override
        public int compareTo(Object obj) {
            // The negated string comparison gives descending order, e.g. /b sorts before /a; any
            // other object compares as greater.
            if (obj instanceof NavigationRule) {
                return viewId.compareTo(
                    ((NavigationRule) obj).getViewId()) * -1;
            }

            return 1;
        }

    }

}
