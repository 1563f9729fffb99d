/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): the
 * Airship instance once it has taken off. The Airship servers cannot be reached, so it runs on the
 * device only: it keeps the push token it is given, posts the notifications of the Airship pushes
 * it is handed, and keeps a channel id and named user of its own in SharedPreferences.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.contacts.Contact;
import com.urbanairship.push.PushManager;

public class UAirship {
    private static volatile UAirship sShared;
    private static Application sApplication;

    private final PushManager mPushManager;
    private final Contact mContact;
    private final AirshipChannel mChannel;

    private UAirship(Application application, AirshipConfigOptions options) {
        SharedPreferences prefs = application.getSharedPreferences("com.urbanairship.preferences", Context.MODE_PRIVATE);
        mPushManager = new PushManager(application, options);
        mContact = new Contact(prefs);
        mChannel = new AirshipChannel(prefs);
    }

    /** Sets up the shared instance, then tells the autopilot on the main thread that it is ready. */
    static synchronized void takeOff(Application application, AirshipConfigOptions options, Autopilot autopilot) {
        if (sShared != null) return;
        sApplication = application;
        sShared = new UAirship(application, options != null ? options : new AirshipConfigOptions.Builder().build());
        new Handler(Looper.getMainLooper()).post(() -> autopilot.onAirshipReady(sShared));
    }

    public static boolean isFlying() {
        return sShared != null;
    }

    public static UAirship shared() {
        if (sShared == null) throw new IllegalStateException("Take off must be called before shared()");
        return sShared;
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }

    public static String getAppName() {
        return sApplication.getPackageManager().getApplicationLabel(sApplication.getApplicationInfo()).toString();
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public Contact getContact() {
        return mContact;
    }

    public AirshipChannel getChannel() {
        return mChannel;
    }
}
