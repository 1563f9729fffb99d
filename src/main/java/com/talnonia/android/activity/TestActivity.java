/*
 * Developer test screen whose onCreate wires one control to each feature under test:
 * notifications, the router and deep links, the photo album, calendar events behind a runtime
 * permission request, analytics tracking, the time zone, the RN instance and dynamic views. It
 * also shows the app version, build and bundle version. The test helpers only attach click
 * listeners, so nothing runs until a control is tapped. As a DefaultHardwareBackBtnHandler it lets
 * React Native hand an unhandled back press to the normal activity back behavior. Private helpers
 * build product and order events with the event SDK singleton.
 */
package com.talnonia.android.activity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.bean.CalendarInfo;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.router.RouterPath;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.push.LBPushManager;
import com.talnonia.android.util.CalendarHelper;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.widget.TitleBar;
import com.talnonia.android.widget.edittext.EditTextLayout;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.selrotia.androidsdk.Selrotia;
import com.selrotia.androidsdk.SelrotiaEvent;
import com.selrotia.androidsdk.SelrotiaException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;

public class TestActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    /**
     * The suffix marks this screen's lines in the log.
     */
    private static final String TAG = TestActivity.class.getSimpleName() + "====>";
    private Button mTvTimezone;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private ReactRootView mReactRootView;

    /**
     * There is no null fallback and no NEW_TASK flag here, unlike SplashActivity.startActivity, so
     * callers must pass a usable context.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, TestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rn_test);
        titleBar = findViewById(R.id.titleBar);
        progressBar = findViewById(R.id.progressBar);
        mTvTimezone = findViewById(R.id.tv_timezone);

        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);

        titleBar.setTitle("Test")
                .setBackOnClickListener(v -> {
                    finish();
                });
        findViewById(R.id.test_notification).setOnClickListener(v -> {
            // With notifications disabled, the app settings screen opens instead of posting a
            // notification that would not appear.
            if (!NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) {
                CommonUtil.startAppSetting(mActivity, 1);
            } else {
                testNotification();
            }
        });

        TextView hotFix = findViewById(R.id.hot_fix);
        String versionName = CommonUtil.getVersionName();
        int versionCode = CommonUtil.getVersionCode();
        long bundleMainVersion = CommonUtil.getBundleMainVersion();
        // bundleMainVersion is treated as seconds and multiplied by 1000 for Date. For example, 60
        // becomes 60000 ms, one minute past the epoch, formatted in the device's default time
        // zone.
        String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(bundleMainVersion*1000));
        hotFix.setText("Version ==>" + versionName + "\n"
                + "Build ==>" + versionCode + "\n"
                + "bundleMainVersion ==>" + bundleMainVersion + "\n"
                + "bundleTime ==>" + dateText	);

        // Each helper only binds listeners to its views; routing, deep links and the photo album
        // run only when their buttons are tapped.
        testLoadRNModule();
        testRouter();
        testDeepLinkRouter();

        testPhotoAlbum();
        findViewById(R.id.tv_tracker).setOnClickListener(v -> StatisticUtil.trackGoogle("test_ga", ""));

        mTvTimezone.setOnClickListener(v -> {
            // The time zone is read at click time, so a zone changed while the screen is open
            // shows up on the next tap.
            TimeZone tz = TimeZone.getDefault();
            String formattedTZ = tz.getDisplayName();
            String tzId = tz.getID();
            mTvTimezone.setText(formattedTZ + "--" + tzId);
            L.v(TAG, tzId);
        });

        testSelrotia();

        findViewById(R.id.btn_test).setOnClickListener(v -> {
            RouterUtil.router(this, "shopapp://www.shop.example/react/home/test");
        });

        // The event starts 120000 ms, two minutes, after the click and ends 3600000 ms, one hour,
        // later.
        findViewById(R.id.tv_add2_calendar).setOnClickListener(v -> {
            long currentTimeMillis = System.currentTimeMillis();
            CalendarInfo calendarInfo = new CalendarInfo();
            calendarInfo.setTitle("Test");
            calendarInfo.setDescription("test-description");
            calendarInfo.setStartTime(currentTimeMillis + 120000);
            calendarInfo.setEndTime(currentTimeMillis + 120000 + 3600000);
            calendarInfo.setReminderTime(1);
            calendarInfo.setHasAlarm(true);
            RxPermissions rxPermissions = new RxPermissions(mActivity);
            // Both calendar permissions are requested on each tap. RxPermissions emits true only
            // when all requested permissions are granted, and the result is observed on the main
            // thread before the event is written.
            rxPermissions.request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> {
                        if (granted) {
                            CalendarHelper.addCalendarEvent(mActivity, calendarInfo);
                        }
                    });

        });

        findViewById(R.id.btn_crash).setOnClickListener(v -> {
            // Destroys the shared RN instance held by RNInstanceManager.
            RNInstanceManager.destroy();
        });

        TextView pkg = findViewById(R.id.tv_package);
        pkg.setText("applicationId: " + getPackageName());
        findViewById(R.id.addview).setOnClickListener(v -> addViewTest());
    }

    /**
     * Appends a label one higher than the current child count; for example, with 2 children it
     * adds "3" at index 2, the end.
     */
    private void addViewTest() {
        LinearLayout container = findViewById(R.id.ll_container);
        TextView item = new TextView(this);
        item.setText("" + (container.getChildCount() + 1));
        container.addView(item, container.getChildCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar text color is applied again after returning from
        // another screen.
        changeStatusBarTextColor(true);
    }

    private void testLoadRNModule() {
        EditTextLayout moduleEdit = findViewById(R.id.moduleEdit);
        // Prefilled from the "key" extra, which is null when the screen is opened through
        // startActivity.
        moduleEdit.setText(getIntent().getStringExtra("key"));
        findViewById(R.id.loadRNBtn).setOnClickListener((v) -> {
            // The field is read at click time, so edits made after setup are used; the null third
            // argument is passed to the router as is.
            RouterUtil.router(this, moduleEdit.getText().toString(), null);
        });
    }

    private void testRouter() {
        EditTextLayout routeEdit = findViewById(R.id.routeEdit);
        findViewById(R.id.routeBtn).setOnClickListener((v) -> {
            RouterUtil.router(this, routeEdit.getText().toString());
        });
    }

    private void testDeepLinkRouter() {
        EditTextLayout routeEdit = findViewById(R.id.deeplinkrouteEdit);
        // Prefilled with RouterPath.DOMAIN, so only the path part has to be typed.
        routeEdit.setText(RouterPath.DOMAIN);
        findViewById(R.id.deeplinkRouteBtn).setOnClickListener((v) -> {
            RouterUtil.routerDeepLink(this, routeEdit.getText().toString());
        });
    }

    /**
     * Logs the push channel id and token, then posts one low-importance test notification.
     */
    private void testNotification() {

        L.v("testPush=====>getPushChannelId: "
                + LBPushManager.getPushChannelId() + "    getPushToken: "
                + LBPushManager.getPushToken());

        String packageName = getPackageName();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; the package name is used as the
            // channel id and the app name as its visible name.
            NotificationChannel notificationChannel = new NotificationChannel(packageName, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, packageName)
                    .setSmallIcon(R.drawable.app_logo_notification)
                    .setColor(Color.parseColor("#00698f"))
                    .setTicker("content")
                    .setContentTitle("title")
                    .setContentText("content")
                    .setAutoCancel(true)
                    .build();
        } else {
            // Before O, NotificationCompat builds the same notification; the channel id passed to
            // it is not used on those versions.
            notification = new NotificationCompat.Builder(this, packageName)
                    .setSmallIcon(R.drawable.app_logo_notification)
                    .setColor(Color.parseColor("#00698f"))
                    .setTicker("content")
                    .setContentTitle("title")
                    .setContentText("content")
                    .setAutoCancel(true)
                    .build();
        }
        // The id is the current epoch second cast to int, so taps in different seconds add
        // separate notifications, while two taps in the same second share an id and the second
        // replaces the first.
        notificationManager.notify((int) (System.currentTimeMillis() / 1000), notification);
    }

    private void testPhotoAlbum() {
        MediaLoadParams mediaLoadParams = new MediaLoadParams();
        // Picker limits are set once here and reused on every tap: at most 6 items, no GIFs, MIME
        // type 1; the result comes back under request code 123.
        mediaLoadParams.setMaxNum(6);
        mediaLoadParams.setNeedGif(false);
        mediaLoadParams.setMimeType(1);
        findViewById(R.id.test_photo).setOnClickListener(v -> {
            PhotoAlbumActivity.startActivityForResult(mActivity, null, mediaLoadParams, 123);
        });
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    private void testSelrotia() {
        findViewById(R.id.tv_send_pageview).setOnClickListener(v -> {
        });
    }

    /**
     * Builds a "product" event with action remove_from_cart and two string fields; SDK failures
     * are printed and not rethrown.
     */
    private void sendProductRemoveCart() {
        try {
            Selrotia selrotia = Selrotia.getInstance();
            SelrotiaEvent event = new SelrotiaEvent("product");
            event.action("remove_from_cart");
            event.putField("product_id", "001");
            event.putField("quantity", "100");
            selrotia.sendEvent(event);
        } catch (SelrotiaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order event with action "purchase" and no extra fields.
     */
    private void sendOrderPurchase() {
        try {
            Selrotia selrotia = Selrotia.getInstance();
            SelrotiaEvent event = new SelrotiaEvent("order");
            event.action("purchase");
            selrotia.sendEvent(event);
        } catch (SelrotiaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the purchase event except for the "cancel" action.
     */
    private void sendOrderCancel() {
        try {
            Selrotia selrotia = Selrotia.getInstance();
            SelrotiaEvent event = new SelrotiaEvent("order");
            event.action("cancel");
            selrotia.sendEvent(event);
        } catch (SelrotiaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other order events, with the "return" action.
     */
    private void sendOrderReturn() {
        try {
            Selrotia selrotia = Selrotia.getInstance();
            SelrotiaEvent event = new SelrotiaEvent("order");
            event.action("return");
            selrotia.sendEvent(event);
        } catch (SelrotiaException e) {
            e.printStackTrace();
        }
    }

}
