/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): takes
 * Airship off with the Autopilot subclass named by the manifest meta-data
 * "com.urbanairship.autopilot", which supplies the config and is told when Airship is ready.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Autopilot {

    /** Takes off once; does nothing when no autopilot class is declared. */
    public static synchronized void automaticTakeOff(Context context) {
        if (UAirship.isFlying()) return;
        Application application = (Application) context.getApplicationContext();
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString("com.urbanairship.autopilot");
            if (className == null) return;
            Autopilot autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
            UAirship.takeOff(application, autopilot.createAirshipConfigOptions(application), autopilot);
        } catch (Exception e) {
            Log.e("Airship", "Autopilot take-off failed", e);
        }
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    public void onAirshipReady(UAirship airship) {
    }
}
