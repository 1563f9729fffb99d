package com.selrotia.androidsdk;

/**
 * Event for product actions.
 */
public class SelrotiaProductEvent extends SelrotiaEvent{
  static final String EVENT_TYPE = "product";

  /**
   * Utility methods to create the ProductEvent and set the {@link SelrotiaEvent.EventField#ACTION} field to {@link Action#ADD_TO_CART}
   *
   * @param productId The ID of the product that was added to the customer's cart
   * @param quantity The quantity of the product that was added to the customer's cart
   * @return A {@link SelrotiaProductEvent}
   */
  public static SelrotiaProductEvent createAddToCart(final String productId, final int quantity){
    // Quantity is stored as a boxed Integer and the action is set after the fields. A null
    // productId is stored as null.
    final SelrotiaProductEvent event = new SelrotiaProductEvent(productId, quantity);
    event.action(Action.ADD_TO_CART.getValue());
    return event;
  }

  /**
   * Utility methods to create the ProductEvent and set the {@link SelrotiaEvent.EventField#ACTION} field to {@link Action#DETAIL}
   *
   * @param productId The ID of the product whose details were viewed
   * @return A {@link SelrotiaProductEvent}
   */
  public static SelrotiaProductEvent createDetail(final String productId){
    // Detail events carry only product_id; no quantity field is added.
    final SelrotiaProductEvent event = new SelrotiaProductEvent(productId);
    event.action(Action.DETAIL.getValue());
    return event;
  }

  /**
   * Utility methods to create the ProductEvent and set the {@link SelrotiaEvent.EventField#ACTION} field to {@link Action#REMOVE_FROM_CART}
   *
   * @param productId The ID of the product that was removed from the customer's cart
   * @param quantity The quantity of the product that was removed from the customer's cart
   * @return A {@link SelrotiaProductEvent}
   */
  public static SelrotiaProductEvent createRemoveFromCart(final String productId, final int quantity){
    final SelrotiaProductEvent event = new SelrotiaProductEvent(productId, quantity);
    event.action(Action.REMOVE_FROM_CART.getValue());
    return event;
  }

  // private constructors: events are created through the "create<Action>" methods,
  // which also set the action field
  private SelrotiaProductEvent(final String productId){
    // Reserves product_id and quantity, so callers cannot change them through putField(String,
    // Object) after creation.
    super(EVENT_TYPE, ProductFields.values());
    putField(ProductFields.PRODUCT_ID, productId);
  }

  private SelrotiaProductEvent(final String productId, final int quantity){
    this(productId);
    putField(ProductFields.QUANTITY, quantity);
  }

  /**
   * Enumeration to track fields of the product event
   */
  enum ProductFields implements Field {
    /**
     * The ID of the product
     */
    PRODUCT_ID("product_id"),
    /**
     * The quantity of the product the action applies to
     */
    QUANTITY("quantity"),
    ;
    private final String eventKey;

    ProductFields(final String eventKey){
      this.eventKey = eventKey;
    }

    @Override
    public String getKey() {
      return eventKey;
    }
  }

  /**
   * Pre-defined values for {@link SelrotiaEvent.EventField#ACTION} value
   */
  enum Action {
    /**
     * Package-private, so callers outside the package get these actions only through the create
     * methods above.
     */
    ADD_TO_CART("add_to_cart"),
    DETAIL("detail"),
    REMOVE_FROM_CART("remove_from_cart"),
    ;

    private final String value;

    Action(final String value){
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
