/*
 * Renders a Date in the pattern MMM dd/yy. When masking, it hides the last two characters, which
 * in that pattern are the year digits.
 */
package ca.on.gov.edu.common.converter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DobMaskConverter extends AbstractMaskConverter {

  @Override
  protected String convert(Object obj) {
    if(obj instanceof Date) {
      SimpleDateFormat sdf = new SimpleDateFormat("MMM dd/yy");
      return sdf.format((Date)obj);
    }
    else {
      return "";
    }
  }

  @Override
  protected String mask(String s) {
    String mask = "";
    if(s != null && s.length() >  0) {
      if(s.length() == 1)
        mask = "*";
      else {
        // For example, "abcd" becomes "ab**".
        mask = s.substring(0, s.length() - 2) + "**";
      }
    }
    return mask;
  }

}
