package ca.on.gov.edu.common.converter;

import ca.on.gov.edu.common.util.StringUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converts a string of digits to a phone number display using a configurable pattern,
 * and strips the formatting characters when converting back.
 */
public class PhoneNumberConverter implements Converter {
	public static final String CONVERTER_ID = "sfa.phoneNumberConverter";
	public static final String PHONE_NUMBER_PATTERN_DEFAULT = "(xxx) xxx-xxxx";

	private String defaultValue; // optional
	private String pattern; // optional

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String value) {
		if (value == null)
			return null;
		// The default pattern leaves "() -". These characters go inside a regex character class,
		// so a custom pattern's characters follow class syntax. For example, "+1 (416) 555-1234"
		// becomes "14165551234".
		String pc = getPattern().replaceAll("x", "").trim();

		// strip out the plus sign, spaces and the pattern's formatting characters
		return value.replaceAll("[+ " + pc + "]", "");
	}

	@Override
	public String getAsString(FacesContext facesContext, UIComponent uiComponent, Object string) {
		if (string == null)
			return getDefaultValue();

		String value = string instanceof String? (String) string : String.valueOf(string);
		value = value.trim();

		int vlen = value.length();

		// Input of nine characters or fewer is returned trimmed and unformatted.
		if (vlen < 10) // not long enough; save effort; just output it
			return value;

		String countryCode = null;

		// Anything before the last ten characters is treated as the country code. For example,
		// "14165551234" gives "1" and "+1 (416) 555-1234".
		if (vlen > 10)
			// greater than 10, so there must have been a country code
			countryCode = value.substring(0, vlen - 10);

		String extension = value.substring(vlen - 4);
		String exchangeCode = value.substring(vlen - 7, vlen - 4); // 3 digits
		String areaCode = value.substring(vlen - 10, vlen - 7); // 3 digits

		// if country code exists, display it.
		StringBuffer sb = new StringBuffer();
		if (countryCode != null)
			sb.append("+").append(countryCode).append(" "); // e.g., Canada 1

		// Groups are filled left to right by first match. The pattern must put both three-x groups
		// before the four-x group, or "xxx" would match inside "xxxx".
		String tmp = getPattern().replaceFirst("xxx", areaCode);
		tmp = tmp.replaceFirst("xxx", exchangeCode);
		tmp = tmp.replaceFirst("xxxx", extension);

		sb.append(tmp);

		return sb.toString();
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getPattern() {
		// A null or empty pattern is replaced by the default and stored, so setPattern("") falls
		// back to "(xxx) xxx-xxxx".
		if (StringUtil.isEmpty(pattern)) {
			pattern = PHONE_NUMBER_PATTERN_DEFAULT;
		}
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
