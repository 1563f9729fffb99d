/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): push
 * settings and listeners. An Airship push handed to it is posted as a notification (when user
 * notifications are enabled and it has an alert) whose open and dismissal come back through
 * NotificationProxyReceiver, then reported to the push listeners.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.push.notifications.NotificationChannelRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
    private static final String DEFAULT_CHANNEL = "com.urbanairship.default";
    private final Context mContext;
    private final AirshipConfigOptions mConfig;
    private final NotificationChannelRegistry mChannelRegistry;
    private final List<PushListener> mPushListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger mNextNotificationId = new AtomicInteger(1000);
    private volatile NotificationListener mNotificationListener;
    private volatile boolean mUserNotificationsEnabled;
    private volatile String mPushToken;

    public PushManager(Context context, AirshipConfigOptions config) {
        mContext = context.getApplicationContext();
        mConfig = config;
        mChannelRegistry = new NotificationChannelRegistry(mContext);
    }

    /**
     * The setting is kept only in this volatile field, so it starts false in each new process
     * until it is set again; the Airship SDK stores it in its preferences, so it lasts across
     * launches there.
     */
    public void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    public String getPushToken() {
        return mPushToken;
    }

    /** The FCM token, handed on by AirshipFirebaseIntegration. */
    public void onNewToken(String token) {
        mPushToken = token;
    }

    public NotificationChannelRegistry getNotificationChannelRegistry() {
        return mChannelRegistry;
    }

    public void setNotificationListener(NotificationListener listener) {
        mNotificationListener = listener;
    }

    NotificationListener getNotificationListener() {
        return mNotificationListener;
    }

    public void addPushListener(PushListener listener) {
        mPushListeners.add(listener);
    }

    /** Handles the data of an FCM message; pushes that are not Airship's are ignored. */
    public void onPushReceived(Map<String, String> data) {
        PushMessage message = new PushMessage(data);
        if (!message.isAirshipPush()) return;
        boolean posted = false;
        if (mUserNotificationsEnabled && !TextUtils.isEmpty(message.getAlert())) {
            NotificationManager manager = mContext.getSystemService(NotificationManager.class);
            String channel = mConfig.notificationChannel;
            if (channel == null || manager.getNotificationChannel(channel) == null) {
                channel = DEFAULT_CHANNEL;
                manager.createNotificationChannel(new NotificationChannel(channel, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            int id = mNextNotificationId.incrementAndGet();
            Notification notification = new Notification.Builder(mContext, channel)
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getAlert())
                    .setSmallIcon(mConfig.notificationIcon != 0 ? mConfig.notificationIcon : mContext.getApplicationInfo().icon)
                    .setColor(mConfig.notificationAccentColor)
                    .setAutoCancel(true)
                    .setContentIntent(proxyIntent(NotificationProxyReceiver.ACTION_OPEN, data, id))
                    .setDeleteIntent(proxyIntent(NotificationProxyReceiver.ACTION_DISMISS, data, id))
                    .build();
            manager.notify(id, notification);
            posted = true;
            NotificationListener listener = mNotificationListener;
            if (listener != null) listener.onNotificationPosted(new NotificationInfo(message, id));
        }
        for (PushListener listener : mPushListeners) {
            listener.onPushReceived(message, posted);
        }
    }

    private PendingIntent proxyIntent(String action, Map<String, String> data, int id) {
        Intent intent = new Intent(mContext, NotificationProxyReceiver.class).setAction(action)
                .putExtra(NotificationProxyReceiver.EXTRA_PUSH, new HashMap<>(data))
                .putExtra(NotificationProxyReceiver.EXTRA_ID, id);
        int requestCode = id * 2 + (NotificationProxyReceiver.ACTION_OPEN.equals(action) ? 0 : 1);
        return PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
