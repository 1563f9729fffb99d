/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): hands FCM
 * tokens and messages to Airship, taking it off first if it has not yet.
 */
package com.urbanairship.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

public class AirshipFirebaseIntegration {
    public static void processMessageSync(Context context, RemoteMessage message) {
        Autopilot.automaticTakeOff(context);
        if (UAirship.isFlying()) UAirship.shared().getPushManager().onPushReceived(message.getData());
    }

    public static void processNewToken(Context context, String token) {
        Autopilot.automaticTakeOff(context);
        if (UAirship.isFlying()) UAirship.shared().getPushManager().onNewToken(token);
    }
}
