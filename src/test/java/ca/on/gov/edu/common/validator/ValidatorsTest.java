/*
 * Checks that AlphaValidator and ISO88593Validator accept good input and, on a bad character,
 * raise the text from the library's message bundle in Canadian French.
 */
package ca.on.gov.edu.common.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.when;

import ca.on.gov.edu.common.Mocks;

import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.junit.Test;

public class ValidatorsTest {

	@Test
	public void badCharacterRaisesTheBundleTextGoodValuePasses() {
		FacesContext context = Mocks.faces(null, null);
		// Deep stubs let the test set the bundle name and the locale that the validators read from
		// the context.
		when(context.getApplication().getMessageBundle()).thenReturn("ca.on.gov.edu.common.messages");
		when(context.getViewRoot().getLocale()).thenReturn(Locale.CANADA_FRENCH);
		new AlphaValidator().validate(context, null, "Zoé");
		// The blank and the digit are not letters but exist in ISO-8859-3, so only the alpha check
		// rejects "Zoé 2".
		new ISO88593Validator().validate(context, null, "Zoé 2");
		assertInvalid(new AlphaValidator(), context, "Zoé 2");
		// The euro sign has no ISO-8859-3 code, so the encoder check fails.
		assertInvalid(new ISO88593Validator(), context, "5 €");
	}

	private static void assertInvalid(Validator validator, FacesContext context, String value) {
		try {
			validator.validate(context, null, value);
			fail(value);
		} catch (ValidatorException e) {
			assertEquals("Caractère non valide", e.getFacesMessage().getSummary());
		}
	}
}
