/*
 * Checks the mask converters, which hide a value only while masking is required and parse the
 * shown value back as given. Also checks the phone number converter in both directions.
 */
package ca.on.gov.edu.common.converter;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ConvertersTest {

	@Test
	public void maskConvertersMaskOnlyWhenMaskRequired() throws Exception {
		Date dob = new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-17");
		// The month is formatted in the default locale here, so the expected text follows the
		// language of the machine running the test.
		String may = new SimpleDateFormat("MMM").format(dob);
		assertMask(new SinMaskConverter(), "123456789", "******789");
		// The licence has 15 characters and keeps its last 4, giving 11 stars then 1234. The SIN
		// above keeps 3 of its 9 characters, giving 6 stars.
		assertMask(new DriverLicenceMaskConverter(), "A12345678901234", "***********1234");
		assertMask(new FullMaskConverter(), "hush", "****");
		DobMaskConverter dobConverter = new DobMaskConverter();
		dobConverter.setMaskRequired(true);
		assertEquals(may + " 17/**", dobConverter.getAsString(null, null, dob));
		dobConverter.setMaskRequired(false);
		assertEquals(may + " 17/90", dobConverter.getAsString(null, null, dob));
	}

	private static void assertMask(AbstractMaskConverter converter, String value, String masked) {
		converter.setMaskRequired(true);
		assertEquals(masked, converter.getAsString(null, null, value));
		converter.setMaskRequired(false);
		assertEquals(value, converter.getAsString(null, null, value));
		assertEquals(value, converter.getAsObject(null, null, value));
	}

	@Test
	public void phoneNumberFormattedByItsPatternAndStrippedBack() {
		PhoneNumberConverter converter = new PhoneNumberConverter();
		assertEquals("(416) 555-1234", converter.getAsString(null, null, 4165551234L));
		// The leading blank is dropped, and 11 digits starting with 1 get a +1 prefix before the
		// pattern. getAsObject keeps only the digits.
		assertEquals("+1 (416) 555-1234", converter.getAsString(null, null, " 14165551234"));
		assertEquals("14165551234", converter.getAsObject(null, null, "+1 (416) 555-1234"));
		// Seven digits do not fill the default pattern, so they come back as given.
		assertEquals("5551234", converter.getAsString(null, null, "5551234"));
		// Each x in the pattern takes one digit.
		converter.setPattern("xxx.xxx.xxxx");
		assertEquals("+1 416.555.1234", converter.getAsString(null, null, "14165551234"));
		assertEquals("4165551234", converter.getAsObject(null, null, "416.555.1234"));
	}
}
