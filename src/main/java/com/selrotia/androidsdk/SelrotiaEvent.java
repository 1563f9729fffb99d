package com.selrotia.androidsdk;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper for an event.<p>
 * Static constructors exist in this class and child classes for the default supported event types.
 *
 * @see SelrotiaProductEvent
 * @see SelrotiaPageView
 * @see SelrotiaPushEvent
 * @see SelrotiaOrder
 * @see SelrotiaCustomersDimension
 */
public class SelrotiaEvent {

    /**
     * Identifies the platform for this event.<p>
     * Value: <code>{@value #PLATFORM_ID}</code>
     */
    public static final String PLATFORM_ID = "android";

    private final String eventType;
    private final Map<String, Object> fields = new HashMap<>();
    /**
     * Keys of the SDK fields for this event type. putField(String, Object) rejects them, while the
     * protected putField(Field, Object) and the setters write them freely.
     */
    private final Set<String> reservedKeys;

    public SelrotiaEvent(final String eventType) {
        this(eventType, EventField.values());
    }

    /**
     * Only requiredFields are reserved. A subclass that passes its own enum leaves EventField keys
     * such as customer_id writable through putField(String, Object).
     */
    protected SelrotiaEvent(
            final String eventType,
            final Field[] requiredFields
    ) {
        this.eventType = eventType;

        reservedKeys = new HashSet<>();
        protectFields(requiredFields);
    }

    private void protectFields(final Field[] requiredFields) {
        for (Field field : requiredFields) {
            reservedKeys.add(field.getKey());
        }
    }

    /**
     * Checks to make sure user is not adding or overwriting a field that would conflict with a SDK supported field.
     *
     * @param key   Key to be used for new field
     * @param value Value associated with key
     * @return This {@link SelrotiaEvent}
     * @throws IllegalArgumentException Thrown if user specified key is protected
     */
    public SelrotiaEvent putField(final String key, final Object value)
            throws IllegalArgumentException {
        // Keys are compared as exact strings, so a key that differs only in case is accepted.
        if (reservedKeys.contains(key)) {
            throw new IllegalArgumentException("Cannot change protected field directly");
        }
        // A repeated key replaces the earlier value. Null values are kept, since HashMap allows
        // them.
        fields.put(key, value);
        return this;
    }

    protected SelrotiaEvent putField(final Field key, final Object value) {
        fields.put(key.getKey(), value);
        return this;
    }

    /**
     * Sets the {@link EventField#CUSTOMER_ID}, or removes it if the ID is null
     *
     * @param customerId The ID of the customer
     * @return This {@link SelrotiaEvent}
     */
    public SelrotiaEvent customerId(final String customerId) {
        // Unlike the other setters, null removes the entry instead of storing a null value.
        if (customerId == null) {
            fields.remove(EventField.CUSTOMER_ID.getKey());
        } else {
            fields.put(EventField.CUSTOMER_ID.getKey(), customerId);
        }
        return this;
    }

    /**
     * Sets the {@link EventField#ACTION}, unless the value is null or empty
     *
     * @param actionType The value for <code>action</code> in an event
     * @return This {@link SelrotiaEvent}
     */
    public SelrotiaEvent action(final String actionType) {
        // Null or empty leaves any action already set unchanged.
        if (Strings.isNullOrEmpty(actionType)) {
            return this;
        }
        return putField(EventField.ACTION, actionType);
    }

    /**
     * Sets the {@link EventField#APP_ID}
     *
     * @param appId The tracking ID of the app
     * @return This {@link SelrotiaEvent}
     */
    public SelrotiaEvent appID(final String appId) {
        return putField(EventField.APP_ID, appId);
    }

    /**
     * Sets the {@link EventField#PLATFORM}
     *
     * @param platform The mobile platform that the event is being tracked on
     * @return This {@link SelrotiaEvent}
     */
    public SelrotiaEvent platform(final String platform) {
        return putField(EventField.PLATFORM, platform);
    }

    /**
     * Sets the {@link EventField#MOBILE_SDK_VERSION}
     *
     * @param mobileSdkVersion The version of the mobile SDK being used on the client
     * @return This {@link SelrotiaEvent}
     */
    public SelrotiaEvent mobileSdkVersion(final String mobileSdkVersion) {
        return putField(EventField.MOBILE_SDK_VERSION, mobileSdkVersion);
    }

    /**
     * Sets the {@link EventField#TIMESTAMP}
     *
     * @param timestamp A UNIX timestamp value for the event
     * @return This {@link SelrotiaEvent}
     */
    public SelrotiaEvent timestamp(final String timestamp) {
        return putField(EventField.TIMESTAMP, timestamp);
    }

    /**
     * Sets the {@link EventField#VUID}
     *
     * @param vuid The VUID that identifies users
     * @return This {@link SelrotiaEvent}
     */
    public SelrotiaEvent vuid(final String vuid) {
        return putField(EventField.VUID, vuid);
    }

    String eventType() {
        return eventType;
    }

    /**
     * This is a read-only view of the live map, not a copy. Later puts show up in it, and nested
     * maps or lists inside it stay mutable.
     */
    Map<String, Object> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    boolean containsField(final String key) {
        return fields.containsKey(key);
    }

    boolean containsField(final Field key){
        return containsField(key.getKey());
    }

    interface Field {
        String getKey();
    }

    enum EventField implements Field {
        ACTION("vdl_action"),
        CUSTOMER_ID("customer_id"),
        APP_ID("app_id"),
        PLATFORM("platform"),
        MOBILE_SDK_VERSION("selrotia_mobile_sdk_version"),
        TIMESTAMP("ts"),
        VUID("vuid"),
        ;
        private final String key;

        EventField(final String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }
}
