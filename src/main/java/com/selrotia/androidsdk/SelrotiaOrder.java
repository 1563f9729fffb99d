package com.selrotia.androidsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Event for order data; the order values are kept in a nested order object.
 */
public class SelrotiaOrder extends SelrotiaEvent{
  static final String EVENT_TYPE = "order";
  /**
   * Nested map stored under the "order" key. All order values go here rather than at the top level
   * of the event.
   */
  final Map<String, Object> orderObject;

  /**
   * Creates a Selrotia event for order data
   *
   * @param action Type of order action represented by the {@link Action} enum
   * @param orderId The ID of the order
   * @throws SelrotiaException if the order ID is null
   */
  public SelrotiaOrder(final Action action, final String orderId) throws SelrotiaException {
    // Every OrderFields key is reserved at the top level, including nested ones such as total or
    // tax, so putField(String, Object) throws for them.
    super(EVENT_TYPE, OrderFields.values());

    // Checked before the nested map is created. A null action throws NullPointerException on
    // action.getValue() below.
    if (orderId == null) {
      throw new SelrotiaException("Order ID Cannot be null");
    }

    action(action.getValue());
    orderObject = new HashMap<>();
    // The map is stored by reference, so the order_id put after this line and every later setter
    // still reach the event's fields.
    putField(OrderFields.ORDER, orderObject);
    orderObject.put(OrderFields.ORDER_ID.getKey(), orderId);
  }

  /**
   * A named type lets item() tell its own list apart from any other value stored under items.
   */
  static class ItemList extends ArrayList<Map<String, Object>> {}

  /**
   * @see OrderFields#COUPON_CODE
   */
  public SelrotiaOrder couponCode(final String couponCode) {
    orderObject.put(OrderFields.COUPON_CODE.getKey(), couponCode);
    return this;
  }

  /**
   * @see OrderFields#DISCOUNT
   */
  public SelrotiaOrder discount(final double discount) {
    orderObject.put(Item.DISCOUNT_KEY, discount);
    return this;
  }

  /**
   * Adds an item to the {@link OrderFields#ITEMS} value
   * @param item The item to be added to the items list
   */
  public SelrotiaOrder item(final Item item) {
    // A value under items that is not an ItemList is logged and replaced by a fresh list, and the
    // old value is dropped.
    Object itemsObj = orderObject.get(OrderFields.ITEMS.getKey());
    if ((itemsObj != null) && !(itemsObj instanceof ItemList)) {
      Timber.w("expected items to be a list, but was a %s instead.", itemsObj.getClass().getName());
      itemsObj = null;
    }
    ItemList items = (ItemList) itemsObj;

    if (items == null) {
      items = new ItemList();
      orderObject.put(OrderFields.ITEMS.getKey(), items);
    }

    // Adds a read-only view of the item's map, so fields set on the Item afterwards still appear
    // in the order.
    items.add(item.getFields());

    return this;
  }

  /**
   * @see OrderFields#SHIPPING
   */
  public SelrotiaOrder shipping(final double shipping) {
    orderObject.put(OrderFields.SHIPPING.getKey(), shipping);
    return this;
  }

  /**
   * @see OrderFields#SUBTOTAL
   */
  public SelrotiaOrder subtotal(final double subtotal) {
    orderObject.put(Item.SUBTOTAL_KEY, subtotal);
    return this;
  }

  /**
   * @see OrderFields#TAX
   */
  public SelrotiaOrder tax(final double tax) {
    orderObject.put(OrderFields.TAX.getKey(), tax);
    return this;
  }

  /**
   * @see OrderFields#TOTAL
   */
  public SelrotiaOrder total(final double total) {
    orderObject.put(OrderFields.TOTAL.getKey(), total);
    return this;
  }

  public static class Item {
    private final Map<String, Object> fields = new HashMap<>();

    static final String DISCOUNT_KEY = "discount";
    static final String PRICE_KEY = "price";
    static final String PRODUCT_ID_KEY = "product_id";
    static final String QUANTITY_KEY = "quantity";
    static final String SKU_KEY = "sku";
    static final String SUBTOTAL_KEY = "subtotal";

    public Item putField(final String key, final Object value) {
      fields.put(key, value);
      return this;
    }

    public Item discount(final double discount) {
      fields.put(DISCOUNT_KEY, discount);
      return this;
    }

    public Item price(final double price) {
      fields.put(PRICE_KEY, price);
      return this;
    }

    public Item productId(final String productId) {
      fields.put(PRODUCT_ID_KEY, productId);
      return this;
    }

    public Item quantity(final int quantity) {
      fields.put(QUANTITY_KEY, quantity);
      return this;
    }

    public Item sku(final String sku) {
      fields.put(SKU_KEY, sku);
      return this;
    }

    public Item subtotal(final double subtotal) {
      fields.put(SUBTOTAL_KEY, subtotal);
      return this;
    }

    public boolean containsField(final String key) {
      return fields.containsKey(key);
    }

    Map<String, Object> getFields() {
      return Collections.unmodifiableMap(fields);
    }
  }

  /**
   * Enumeration to track fields of the order action event
   */
  enum OrderFields implements Field {
    /**
     * The nested order object holding the order values
     */
    ORDER("order"),
    /**
     * Coupon code, if applicable
     */
    COUPON_CODE("coupon_code"),

    /**
     * Total discount associated with the order
     */
    DISCOUNT(Item.DISCOUNT_KEY),

    /**
     * Each item associated with the order is appended to this field. Each item is added as a dictionary
     * of its fields, such as product_id, sku, quantity, price, discount and subtotal.
     */
    ITEMS("items"),

    /**
     * ID associated with the order
     */
    ORDER_ID("order_id"),

    /**
     * Shipping total
     */
    SHIPPING("shipping"),

    /**
     * The order subtotal
     */
    SUBTOTAL(Item.SUBTOTAL_KEY),

    /**
     * Tax total
     */
    TAX("tax"),

    /**
     * The order total
     */
    TOTAL("total"),
    ;
    private final String eventKey;

    OrderFields(final String eventKey) {
      this.eventKey = eventKey;
    }

    @Override
    public String getKey() {
      return eventKey;
    }
  }

  /**
   * Pre-defined values for the {@link SelrotiaEvent.EventField#ACTION} value
   */
  public enum Action {
    PURCHASE("purchase"),
    RETURN("return"),
    CANCEL("cancel"),
    ;

    private final String value;

    Action(final String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
