/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): a JSON
 * value; getValue() is the wrapped object, whose toString() is its JSON text.
 */
package com.urbanairship.json;

public class JsonValue {
    private final Object mValue;

    private JsonValue(Object value) {
        mValue = value;
    }

    public static JsonValue wrapOpt(Object value) {
        return new JsonValue(value);
    }

    public Object getValue() {
        return mValue;
    }
}
