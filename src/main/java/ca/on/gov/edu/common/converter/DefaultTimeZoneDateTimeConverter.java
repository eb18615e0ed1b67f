/*
 * JSF date-time converter that uses the JVM's default time zone instead of DateTimeConverter's
 * usual GMT.
 */
package ca.on.gov.edu.common.converter;

import java.util.TimeZone;

import javax.faces.convert.DateTimeConverter;

public class DefaultTimeZoneDateTimeConverter extends DateTimeConverter {

  public DefaultTimeZoneDateTimeConverter() {
    super();
    setTimeZone(TimeZone.getDefault());
  }

}
