/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): the
 * device's channel. Without the Airship servers the id is made on the device once and kept.
 */
package com.urbanairship.channel;

import android.content.SharedPreferences;

import java.util.UUID;

public class AirshipChannel {
    private final SharedPreferences mPrefs;

    public AirshipChannel(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public synchronized String getId() {
        String id = mPrefs.getString("channel_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString("channel_id", id).apply();
        }
        return id;
    }
}
