/*
 * Airship Autopilot subclass. Airship calls createAirshipConfigOptions during takeoff to get
 * production credentials and notification styling, then calls onAirshipReady once the SDK is
 * usable. onAirshipReady enables notifications, signals through RNEventManager that push info
 * changed, and creates the default notification channel. It also installs listeners that log
 * notification callbacks and report views and clicks through StatisticUtil with the value 1;
 * LBMessagingService passes 2 for its in-app banner.
 */
package com.talnonia.android.third.push;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.talnonia.android.R;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Project;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationActionButtonInfo;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.NotificationListener;
import com.urbanairship.push.notifications.NotificationChannelCompat;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LBAutopilot extends Autopilot {
    private static final String TAG = "LBAutopilot=====>";

    @NonNull
    @Override
    public AirshipConfigOptions createAirshipConfigOptions(@NonNull Context context) {
        // Both credentials come from Project.keys, and setInProduction(true) makes Airship use the
        // production key and secret given here.
        String PUSH_APP_KEY = (String) Project.keys.get("PUSH_APP_KEY");
        String PUSH_APP_SECRET = (String) Project.keys.get("PUSH_APP_SECRET");
        AirshipConfigOptions configOptions = new AirshipConfigOptions.Builder()
                .setInProduction(true)
                .setProductionAppKey(PUSH_APP_KEY)
                .setProductionAppSecret(PUSH_APP_SECRET)
                .setNotificationAccentColor(Color.parseColor("#333333"))
                .setNotificationIcon(R.drawable.app_logo_notification)
                .setNotificationChannel(context.getPackageName())
                .setNotificationChannel("customChannel")
                .build();
        return configOptions;
    }

    @Override
    public void onAirshipReady(@NonNull UAirship airship) {
        airship.getPushManager().setUserNotificationsEnabled(true);
        String userId = airship.getContact().getNamedUserId();
        L.v(TAG + "channelId: " + airship.getChannel().getId() + "   token: " + airship.getPushManager().getPushToken() + "   userId: " + userId);
        // Sent with no payload; it only signals that push registration data can be read again, for
        // example through the LBPushManager getters.
        RNEventManager.sendEvent("PushInfoChangeEvent", null);

        // The channel id is the package name and its label is the app name, at default importance.
        NotificationChannelCompat pushChannelCompat = new NotificationChannelCompat(UAirship.getPackageName(), UAirship.getAppName(), NotificationManagerCompat.IMPORTANCE_DEFAULT);
        airship.getPushManager().getNotificationChannelRegistry().createNotificationChannel(pushChannelCompat);

        airship.getPushManager().setNotificationListener(new NotificationListener() {
            @Override
            public void onNotificationPosted(@NonNull NotificationInfo notificationInfo) {
                L.v(TAG + "onNotificationPosted: " + notificationInfo.toString());
            }

            @Override
            public boolean onNotificationOpened(@NonNull NotificationInfo notificationInfo) {
                L.v(TAG + "onNotificationOpened: " + notificationInfo.toString());
                StatisticUtil.sendPushEvent(notificationInfo.getMessage(), "click", 1);
                // Returning false leaves the open to Airship, which launches the app.
                return false;
            }

            @Override
            public boolean onNotificationForegroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo notificationActionButtonInfo) {
                L.v(TAG + "onNotificationForegroundAction: " + notificationInfo.toString());
                return false;
            }

            @Override
            public void onNotificationBackgroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo notificationActionButtonInfo) {
                L.v(TAG + "onNotificationBackgroundAction: " + notificationInfo.toString());
                // Pressing a background action button sets the launcher badge to exactly 1 rather
                // than incrementing it.
                ShortcutBadger.applyCount(BMApplication.getInstance(), 1);
            }

            @Override
            public void onNotificationDismissed(@NonNull NotificationInfo notificationInfo) {
                L.v(TAG + "onNotificationDismissed: " + notificationInfo.toString());
            }
        });

        // Runs for each received push, whether a notification was posted or not, and records it as
        // a view with the value 1.
        airship.getPushManager().addPushListener((message, notificationPosted) -> {
            L.v(TAG + "onPushReceived: " + message.toString());
            StatisticUtil.sendPushEvent(message, "view", 1);
        });
    }
}
