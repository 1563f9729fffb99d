/*
 * Receives Firebase Cloud Messaging pushes and routes each one of three ways. Zendesk chat
 * messages become a Zendesk notification. Other pushes arriving while the app is in the foreground
 * become an in-app banner in the current activity's notification container. Everything else (app
 * in background, no current activity, or an exception) goes to Airship to be shown as a system
 * notification. mHandler, created in onCreate, runs the banner work and a 6000 ms auto-hide held
 * in mHideTimer. New tokens are registered with both Airship and Zendesk.
 */
package com.talnonia.android.third.push;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.AppFrontBackHelper;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.util.SystemUtil;
import com.talnonia.android.util.ZenDeskUtil;
import com.talnonia.android.widget.PushDialogView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

import zendesk.chat.Chat;
import zendesk.chat.Providers;
import zendesk.chat.PushData;

public class LBMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessagingService====>";
    /**
     * Created in onCreate, which runs on the main thread, so everything posted here runs where
     * views may be touched.
     */
    private Handler mHandler;
    /**
     * The pending auto-hide task, kept so that a new banner or a tap can cancel it before it runs.
     */
    private Runnable mHideTimer;

    public LBMessagingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();
        L.v(TAG + "onMessageReceived: " + data);

        // Zendesk decides whether the payload belongs to chat. A null result or any other type
        // falls through to the Airship path.
        PushData pushData = Chat.INSTANCE.providers().pushNotificationsProvider().processPushNotification(data);
        if (pushData != null && pushData.getType() == PushData.Type.MESSAGE) {
            mHandler.post(() -> {
                PushData chatPushData = Chat.INSTANCE.providers().pushNotificationsProvider().processPushNotification(message.getData());
                // The payload is parsed again on the main thread, and its timestamp is scaled by
                // 1000 before it is passed on.
                ZenDeskUtil.showNotification(chatPushData.getAuthor(), chatPushData.getMessage(), chatPushData.getTimestamp() * 1000);
            });
        } else {
            try {
                if (AppFrontBackHelper.isAppFront) {
                    mHandler.post(() -> {
                        // A false return (null message or no current activity) falls back to
                        // Airship, so the push is still shown.
                        if (!addNotificationView(new PushMessage(data))) {
                            AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), message);
                        }
                    });
                } else {
                    AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), message);
            }
        }
    }

    private boolean addNotificationView(PushMessage message) {
        if (message == null) return false;
        // Counted as a view with the value 2 before the activity check, so a push that then falls
        // back to Airship is still recorded here.
        StatisticUtil.sendPushEvent(message, "view", 2);
        BaseActivity activity = RouterUtil.getCurActivity();
        if (activity == null) return false;
        ViewGroup notificationView = activity.getNotificationView();
        PushDialogView pushView = null;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, SystemUtil.getStatusBarHeight(this),0, 0);
        // This method keeps at most one banner in the container. An existing first child is reused
        // and only updated; a new one is added below the status bar, so the margin applies only on
        // creation.
        if (notificationView.getChildCount() > 0) {
            pushView = (PushDialogView)notificationView.getChildAt(0);
        } else {
            pushView = new PushDialogView(getApplicationContext());
            notificationView.addView(pushView, layoutParams);
        }
        pushView.setPushMessage(message);
        // A tap records a click, cancels the timed hide and hides the banner at once. It
        // deep-links only when the push carries a "^d" action.
        pushView.setOnClickListener(v -> {
            StatisticUtil.sendPushEvent(message, "click", 2);
            mHandler.removeCallbacks(mHideTimer);
            mHandler.post(new HideBannerTask(notificationView));
            Map<String, ActionValue> actions = message.getActions();
            if (actions == null) return;
            ActionValue actionValue = actions.get("^d");
            if (actionValue == null) return;
            RouterUtil.routerDeepLink(this, actionValue.getString());
        });
        pushView.show();
        // Cancelling first means repeated pushes restart the timer, so the banner hides 6000 ms
        // after the latest push, not the first.
        mHandler.removeCallbacks(mHideTimer);
        mHandler.postDelayed(mHideTimer = new HideBannerTask(notificationView), 6000);
        return true;
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        L.v(TAG + "onNewToken: " + token);
        AirshipFirebaseIntegration.processNewToken(getApplicationContext(), token);
        Providers providers = Chat.INSTANCE.providers();
        Objects.requireNonNull(providers).pushNotificationsProvider().registerPushToken(token);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the banner in a weakly held container, so a queued task does not keep a destroyed
     * activity's views alive. If null was passed or the view has been collected, run does nothing.
     */
    public static class HideBannerTask implements Runnable {

        private WeakReference<ViewGroup> mViewGroupReference;

        public HideBannerTask(ViewGroup viewGroup) {
            if (viewGroup == null) {
                return;
            }
            mViewGroupReference = new WeakReference<>(viewGroup);
        }

        @Override
        public void run() {
            if (mViewGroupReference == null || mViewGroupReference.get() == null) return;
            ViewGroup viewGroup = mViewGroupReference.get();
            if (viewGroup.getChildCount() > 0) {
                ((PushDialogView)viewGroup.getChildAt(0)).hide();
            }
        }
    }
}
