/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): creates
 * notification channels in the system.
 */
package com.urbanairship.push.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationChannelRegistry {
    private final Context mContext;

    public NotificationChannelRegistry(Context context) {
        mContext = context;
    }

    public void createNotificationChannel(NotificationChannelCompat channel) {
        mContext.getSystemService(NotificationManager.class)
                .createNotificationChannel(new NotificationChannel(channel.id, channel.name, channel.importance));
    }
}
