package com.selrotia.androidsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's stored values, kept in its own SharedPreferences file so they survive restarts.
 */
public class UserSettings {
    private static final String PREFERENCES_NAME = "selrotia_user_settings";
    private static final String REGISTERED_TOKEN_KEY = "registered_token";
    private static final String CUSTOMER_ID_KEY = "customer_id";
    private static final String VUID_KEY = "vuid";

    private final SharedPreferences preferences;

    UserSettings(final Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The push token last registered with Selrotia, or null before the first registration.
     */
    public String getRegisteredToken() {
        return preferences.getString(REGISTERED_TOKEN_KEY, null);
    }

    public void setRegisteredToken(final String token) {
        preferences.edit().putString(REGISTERED_TOKEN_KEY, token).apply();
    }

    /**
     * The identified customer's ID, or null while the visitor is anonymous.
     */
    public String getCustomerId() {
        return preferences.getString(CUSTOMER_ID_KEY, null);
    }

    /**
     * The visitor ID every event carries: made on first use and then kept for this install.
     */
    synchronized String getVuid() {
        String vuid = preferences.getString(VUID_KEY, null);
        if (vuid == null) {
            vuid = UUID.randomUUID().toString();
            preferences.edit().putString(VUID_KEY, vuid).apply();
        }
        return vuid;
    }
}
