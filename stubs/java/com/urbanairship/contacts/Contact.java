/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): the named
 * user the device is bound to, kept on the device.
 */
package com.urbanairship.contacts;

import android.content.SharedPreferences;

public class Contact {
    private final SharedPreferences mPrefs;

    public Contact(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public String getNamedUserId() {
        return mPrefs.getString("named_user_id", null);
    }

    public void identify(String namedUserId) {
        mPrefs.edit().putString("named_user_id", namedUserId).apply();
    }
}
