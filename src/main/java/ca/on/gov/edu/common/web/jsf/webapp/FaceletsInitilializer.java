/*
 * Builds the MyFaces container configuration, handing it an ExpressionFactory instance when the
 * EXPRESSION_FACTORY init parameter names one. initContainerIntegration asks
 * getUserDefinedExpressionFactory for the factory. That method passes any non-blank class name to
 * loadExpressionFactory. A blank parameter, or any failure to load or instantiate the class,
 * yields null, and buildConfiguration then receives that null.
 */
package ca.on.gov.edu.common.web.jsf.webapp;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.el.ExpressionFactory;
import javax.faces.context.ExternalContext;
import javax.servlet.ServletContext;

import org.apache.myfaces.shared_impl.util.WebConfigParamUtils;
import org.apache.myfaces.webapp.AbstractFacesInitializer;

/**
 * Faces initializer that builds the configuration with the ExpressionFactory
 * named by the <tt>org.apache.myfaces.EXPRESSION_FACTORY</tt> init parameter, if any.
 */
public class FaceletsInitilializer extends AbstractFacesInitializer {
    /**
     * The logger is registered under the AbstractFacesInitializer name, so the FINE messages below
     * follow that class's logging level rather than this one's.
     */
    private static final Logger log = Logger.getLogger(AbstractFacesInitializer.class.getName());
    protected static final String EXPRESSION_FACTORY  = "org.apache.myfaces.EXPRESSION_FACTORY";

    protected void initContainerIntegration(
            ServletContext servletContext, ExternalContext externalContext)
    {
        // check for an el expression factory implementation provided by the user
        ExpressionFactory expressionFactory = getUserDefinedExpressionFactory(externalContext);

        buildConfiguration(servletContext,externalContext,expressionFactory);

    }

    protected static ExpressionFactory getUserDefinedExpressionFactory(
            ExternalContext externalContext)
    {
        String expressionFactoryClassName = WebConfigParamUtils
                .getStringInitParameter(externalContext, EXPRESSION_FACTORY);

        // A value made only of whitespace counts as unset, e.g. "  " returns null without trying
        // to load a class.
        if (expressionFactoryClassName != null
                && expressionFactoryClassName.trim().length() > 0)
        {
            if (log.isLoggable(Level.FINE))
            {
                log.fine(
                        "Attempting to load the ExpressionFactory implementation you've specified: '"
                                + expressionFactoryClassName + "'.");
            }

            return loadExpressionFactory(expressionFactoryClassName);
        }
        return null;
    }

	protected static ExpressionFactory loadExpressionFactory(String expressionFactoryClassName)
    {
        try
        {
            // Needs a class reachable by Class.forName with an accessible no-argument constructor
            // that is a subtype of ExpressionFactory; otherwise the exception or
            // ClassCastException lands in the catch below.
            return (ExpressionFactory) Class.forName(expressionFactoryClassName)
                    .newInstance();

        } catch (Exception e)
        {
            // The error is swallowed, so unless FINE logging is on, a misspelled class name leaves
            // no trace and the configuration is built with null.
            if (log.isLoggable(Level.FINE))
            {
                log.log(Level.FINE,
                        "An error occured while instantiating a new ExpressionFactory. Attempted to load class '"
                                + expressionFactoryClassName + "'.", e);
            }
            return null;
        }
    }
}
