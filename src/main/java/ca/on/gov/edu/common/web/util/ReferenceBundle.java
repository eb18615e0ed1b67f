package ca.on.gov.edu.common.web.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;

/**
 * This is to map i18n properties to Java Map:
 * 
 * Each entry of simpleMap maps an EL key to a prefix. Looking up a key in such a
 * map returns the bundle value for prefix + "." + key in the current language
 * (English or French), or ???key??? when the value is missing.
 */
public class ReferenceBundle extends DummyMap<String, Map<String, Object>> {
	private static ResourceBundle bundleEn;

	private static ResourceBundle bundleFr;

	private Map<String, Map<String, Object>> map;// properties of k,v
	private Map<String, String> simpleMap; // properties entities of whole props files.
	
	private String bundleName;

	// TO build entire map (to prepare raw bundle data)
	@PostConstruct
	public void init() {
		// The bundles are static, so the last ReferenceBundle initialized decides the bundles for
		// every ResourceBundleMap.
		ReferenceBundle.bundleEn = ResourceBundle.getBundle(this.bundleName, Locale.CANADA);
		ReferenceBundle.bundleFr = ResourceBundle.getBundle(this.bundleName, Locale.CANADA_FRENCH);
		// A map set directly wins. simpleMap is expanded only when no map was given.
		if (this.simpleMap != null && map == null) {
			this.map = new HashMap<String, Map<String,Object>> ();
			for (Map.Entry<String, String> e : simpleMap.entrySet()) {
				this.map.put(e.getKey(), new ResourceBundleMap(e.getValue()));
			}
		}
	}

	public Map<String, Map<String, Object>> getMap() {
		return this.map;
	}

	public void setMap(Map<String, Map<String, Object>> map) {
		this.map = map;
	}

	public Map<String, String> getSimpleMap() {
		return simpleMap;
	}

	public void setSimpleMap(Map<String, String> simpleMap) {
		this.simpleMap = simpleMap;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}
	
	@Override
	public Map<String, Object> get(Object key) {
		// Throws NullPointerException if neither map nor simpleMap was set before init.
		return this.map.get(key);
	}

	public static class ResourceBundleMap extends DummyMap<String, Object> {
		private String prefix;

		private ResourceBundleMap(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public String get(Object keyObject) {
			try {
				// The language is chosen on each lookup. For example, prefix "country" and key
				// "CA" read "country.CA".
				return getResourceBundle().getString(this.prefix + "." + keyObject);
			}
			catch (MissingResourceException ex) {

			}

			// A missing key gives e.g. "???CA???" instead of an exception, so gaps show on the
			// page.
			return "???" + keyObject + "???";
		}

		private ResourceBundle getResourceBundle() {
			return LocaleUtil.isFrench() ? bundleFr : bundleEn;
		}
	}
}
