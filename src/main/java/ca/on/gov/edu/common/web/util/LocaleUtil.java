/*
 * Resolves the user interface language to "en" or "fr" and derives a Canadian Locale from it. A
 * lang request parameter is also saved to the sfalang cookie, so later requests without the
 * parameter keep that choice. isFrench and getCurrentLocale both call getLanguage, so each call
 * repeats the bean, parameter and cookie lookup.
 */
package ca.on.gov.edu.common.web.util;

import ca.on.gov.edu.common.util.SpringApplicationContext;

import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocaleUtil {
	public static final String LANGUAGE_EN = "en";
	public static final String LANGUAGE_FR = "fr";
	public static final String LANGUAGE_PARAM = "lang";
	public static final String LANGUAGE_COOKIE = "sfalang";
	
	public static final String KEY_SUPPORTED_LANGUAGE = "supportedLanguage";

	private static Log log = LogFactory.getLog(LocaleUtil.class);

	/**
	 * Get language from the supportedLanguage bean, else from the request
	 * parameter or the language cookie; defaults to English.
	 */
	public static String getLanguage() {
		String langParam = null;
		try {
			// When the supportedLanguage bean exists, its value wins even over an explicit lang
			// parameter, and no cookie is written.
			if (SpringApplicationContext.containsBean(KEY_SUPPORTED_LANGUAGE)) {
				langParam = (String) SpringApplicationContext.getBean(KEY_SUPPORTED_LANGUAGE);
			}
	
			if (langParam == null) {
				// Needs a current FacesContext; outside a JSF request getCurrentInstance gives
				// null, the exception is caught below and English results.
				HttpServletRequest request = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest();
				langParam = request.getParameter(LANGUAGE_PARAM);

				if (langParam == null) {
					Cookie langCookie = CookieUtils.getCookie(request, LocaleUtil.LANGUAGE_COOKIE);
					if (langCookie != null) {
						langParam = langCookie.getValue();
					}
				}
				else {
					if (log.isDebugEnabled()) {
						log.debug("switch locale thru url: langParameter = " + langParam);
					}
					// Stores the parameter exactly as given, e.g. "FR" or "de", so the cookie may
					// hold values that the return line below maps to English.
					setLanguage(langParam);
				}
			}
		}
		catch(Exception ex) {
			// Failures only log, and whatever langParam holds so far decides the result; e.g. a
			// non-String bean throws ClassCastException, langParam stays null, giving English.
			log.fatal("getLanguage() ~ failed", ex);
			
		}

		// Only an exact case-insensitive "fr" selects French: "Fr" gives "fr", while "fr_CA" or
		// null gives "en".
		return LANGUAGE_FR.equalsIgnoreCase(langParam) ? LANGUAGE_FR : LANGUAGE_EN;
	}

	public static void setLanguage(String langValue) {
		FacesContext fc = FacesContext.getCurrentInstance();
		setLanguage((HttpServletRequest)fc.getExternalContext().getRequest(), (HttpServletResponse)fc.getExternalContext().getResponse(), langValue);
	}

	public static void setLanguage(HttpServletRequest request, HttpServletResponse response, String langValue) {
		Cookie langCookie = new Cookie(LANGUAGE_COOKIE, langValue);
		// Path "/" makes the browser send the cookie with every path on the host, not just the
		// current one.
		langCookie.setPath("/");
		CookieUtils.addCookie(response, langCookie, false);
	}

	public static Locale getCurrentLocale() {
		return isFrench() ? Locale.CANADA_FRENCH : Locale.CANADA;
	}

	public static boolean isFrench() {
		String lang = getLanguage();
		// getLanguage only returns "en" or "fr", so the null check and prefix test amount to
		// comparing with "fr".
		return lang == null ? false : lang.toLowerCase().startsWith("fr");
	}
}
