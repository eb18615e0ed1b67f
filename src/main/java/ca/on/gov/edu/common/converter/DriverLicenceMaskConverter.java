/*
 * Casts the value to String and passes it through as is, leaving masking to
 * StringUtil.maskDriverLicence.
 */
package ca.on.gov.edu.common.converter;

import ca.on.gov.edu.common.util.StringUtil;

public class DriverLicenceMaskConverter extends AbstractMaskConverter {

  @Override
  protected String convert(Object obj) {
    return (String)obj;
  }

  @Override
  protected String mask(String s) {
    return StringUtil.maskDriverLicence(s);
  }

}
