/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): receives
 * the taps on and dismissals of the notifications PushManager posts and reports them to the
 * notification listener. An open that the listener does not handle launches the app.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.Map;

public class NotificationProxyReceiver extends BroadcastReceiver {
    static final String ACTION_OPEN = "com.urbanairship.push.OPENED";
    static final String ACTION_DISMISS = "com.urbanairship.push.DISMISSED";
    static final String EXTRA_PUSH = "com.urbanairship.push.EXTRA_PUSH";
    static final String EXTRA_ID = "com.urbanairship.push.EXTRA_ID";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (!UAirship.isFlying() || intent.getSerializableExtra(EXTRA_PUSH) == null) return;
        NotificationListener listener = UAirship.shared().getPushManager().getNotificationListener();
        NotificationInfo info = new NotificationInfo(new PushMessage((Map<String, String>) intent.getSerializableExtra(EXTRA_PUSH)), intent.getIntExtra(EXTRA_ID, 0));
        if (ACTION_OPEN.equals(intent.getAction())) {
            if (listener != null && listener.onNotificationOpened(info)) return;
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (ACTION_DISMISS.equals(intent.getAction()) && listener != null) {
            listener.onNotificationDismissed(info);
        }
    }
}
