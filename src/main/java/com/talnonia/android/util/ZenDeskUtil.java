/*
 * Posts local notifications and opens the Zendesk chat screen. showNotification builds a
 * notification whose tap and full-screen intent both broadcast to ZenDeskReceiver, and on Android
 * 8 and later it first creates the channel the notification needs. showChatView can send a first
 * question through the chat provider, then launches the messaging activity with the pre-chat name,
 * email and phone fields hidden.
 */
package com.talnonia.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talnonia.android.R;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.receiver.ZenDeskReceiver;

import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;
import zendesk.chat.PreChatFormFieldStatus;
import zendesk.messaging.MessagingActivity;

public class ZenDeskUtil {

    /**
     * Incremented after each notify, so every notification gets a new id and none replaces
     * another; the count starts again at 1 in a new process.
     */
    private static int notificationId = 1;

    public static void showNotification(String title, String msg, long time) {
        Context context = BMApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, ZenDeskReceiver.class);
        // The intent and request code are the same on every call, so all notifications share the
        // same broadcast PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                notificationIntent, 0);
        // The vibration pattern is: wait 0, vibrate 500, pause 1000, vibrate 1500 ms.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(time)
                .setSmallIcon(R.drawable.app_logo_notification)
                .setVibrate(new long[]{0, 500, 1000, 1500})
                .setAutoCancel(true)
                .setFullScreenIntent(pendingIntent, true)  // 设置悬浮显示
                .setContentIntent(pendingIntent)  // 点击后的动作
                .setDefaults(Notification.DEFAULT_ALL)  // 向通知添加声音、闪灯和振动效果
                .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name. Creating a channel that already exists does not
            // reset it, so calling this on each notification is harmless.
            String CHANNEL_ID = context.getPackageName();
            String CHANNEL_NAME = "push";
            builder.setChannelId(CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_HIGH);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL is set again on the built notification, in line with setAutoCancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId++, notification);
    }

    public static void showChatView(Context context, String question) {
        if (!TextUtils.isEmpty(question)) {
            // The question is sent before the chat screen opens, so it is already in the
            // conversation when the screen appears.
            Chat.INSTANCE.providers().chatProvider().sendMessage(question);
        }
        ChatConfiguration chatConfiguration = ChatConfiguration.builder()
                .withAgentAvailabilityEnabled(false)
                .withNameFieldStatus(PreChatFormFieldStatus.HIDDEN)
                .withEmailFieldStatus(PreChatFormFieldStatus.HIDDEN)
                .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
                .build();

        Intent viewIntent = MessagingActivity.builder()
                .withEngines(ChatEngine.engine())
                .intent(context, chatConfiguration);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; a BaseActivity
        // context starts it in its own task.
        if (!(context instanceof BaseActivity)) {
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(viewIntent);

    }

}
