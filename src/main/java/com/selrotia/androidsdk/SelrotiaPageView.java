package com.selrotia.androidsdk;

/**
 * Event for page views.
 */
public class SelrotiaPageView extends SelrotiaEvent{
  static final String EVENT_TYPE = "pageview";

  /**
   * Only the page key is reserved here. A repeated page call overwrites the value, and a null page
   * is stored as null.
   */
  public SelrotiaPageView(){
    super(EVENT_TYPE, PageViewFields.values());
  }

  /**
   * Sets the {@link PageViewFields#PAGE} value
   *
   * @param page The page viewed by the customer
   * @return This {@link SelrotiaPageView}
   */
  public SelrotiaPageView page(final String page) {
    putField(PageViewFields.PAGE, page);
    return this;
  }

  /**
   * Enumeration to track fields of the page view event
   */
  enum PageViewFields implements Field {
    /**
     * The page viewed by the customer
     */
    PAGE("page"),
    ;
    private final String eventKey;

    PageViewFields(final String eventKey){
      this.eventKey = eventKey;
    }

    @Override
    public String getKey() {
      return eventKey;
    }
  }
}
