/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): the value
 * of one action in a push.
 */
package com.urbanairship.actions;

public class ActionValue {
    private final Object mValue;

    public ActionValue(Object value) {
        mValue = value;
    }

    /** The value when it is a string, else null. */
    public String getString() {
        return mValue instanceof String ? (String) mValue : null;
    }
}
