/*
 * Builds a "customers_dimension" event with a customer's email, first and last name, and the
 * device's default time zone ID. These four keys are reserved, so they can be set only through
 * these setters, which use the Field overload of putField; the String overload throws
 * IllegalArgumentException for them.
 */
package com.selrotia.androidsdk;

import java.util.TimeZone;

public class SelrotiaCustomersDimension extends SelrotiaEvent{
  static final String EVENT_TYPE = "customers_dimension";

  public SelrotiaCustomersDimension(){
    // Passing these fields instead of the base EventField list reserves exactly these four keys
    // for this event.
    super(EVENT_TYPE, CustomerDimensionFields.values());
    putField(CustomerDimensionFields.TIMEZONE_KEY, TimeZone.getDefault().getID());
  }

  public SelrotiaCustomersDimension email(final String email) {
    putField(CustomerDimensionFields.EMAIL_KEY, email);
    return this;
  }

  public SelrotiaCustomersDimension firstName(final String firstName) {
    putField(CustomerDimensionFields.FIRST_NAME_KEY, firstName);
    return this;
  }

  public SelrotiaCustomersDimension lastName(final String lastName) {
    putField(CustomerDimensionFields.LAST_NAME_KEY, lastName);
    return this;
  }

  enum CustomerDimensionFields implements Field {
    EMAIL_KEY("email"),
    FIRST_NAME_KEY("first_name"),
    LAST_NAME_KEY("last_name"),
    TIMEZONE_KEY("last_observed_timezone")
    ;

    private final String eventKey;

    CustomerDimensionFields(final String eventKey){
      this.eventKey = eventKey;
    }

    @Override
    public String getKey() {
      return eventKey;
    }
  }
}
