/*
 * Runs a payment flow in PaypalActivity for JavaScript and settles the caller's promise from that
 * activity's result. pay checks the current activity and the url, stores the promise, and launches
 * PaypalActivity with request code 801. onActivityResult resolves with the returned callbackUrl
 * extra, or rejects, and then clears the stored promise.
 */
package com.talnonia.android.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talnonia.android.activity.PaypalActivity;
import com.talnonia.android.util.L;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class RNPaypalModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String REACT_NAME = "payPal";
    /**
     * Request code that links onActivityResult back to the activity launched by pay; results with
     * other codes are ignored.
     */
    private static final int CODE_PAYPAL_PAY = 801;

    /**
     * Promise of the pay call in flight, set only after validation passes and cleared on every
     * CODE_PAYPAL_PAY result.
     */
    private Promise paypalPromise;

    public RNPaypalModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult would never fire for activities started from
        // this module.
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void pay(ReadableMap readableMap, Promise promise) {
        if (getCurrentActivity() == null || readableMap == null) {
            promise.reject("-1", "no activity or params");
            return;
        }
        // Missing keys become null; a null callbackScheme is passed through as is, while an empty
        // url is rejected below.
        String url = readableMap.hasKey("url") ? readableMap.getString("url") : null;
        String callbackScheme = readableMap.hasKey("callbackScheme") ? readableMap.getString("callbackScheme") : null;
        L.v("payPal====>url: " + url + "      callbackScheme: " + callbackScheme);

        if (TextUtils.isEmpty(url)) {
            promise.reject("-1", "no url");
            return;
        }
        // Stored before the launch so the result callback can find it; a later pay call replaces
        // it.
        paypalPromise = promise;

        PaypalActivity.startActivityForResult(getCurrentActivity(), url, callbackScheme, CODE_PAYPAL_PAY);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_PAYPAL_PAY) {
            if (paypalPromise != null) {
                String callback = null;
                // A canceled result or a missing Intent leaves callback null, which falls into the
                // reject branch.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback = data.getStringExtra("callbackUrl");
                }
                L.v("payPal====>", callback);
                if (!TextUtils.isEmpty(callback)) {
                    paypalPromise.resolve(callback);
                } else {
                    paypalPromise.reject("-1", "no callbackUrl");
                }
            }
            // Cleared even when no promise was stored, so a settled promise is never touched
            // again.
            paypalPromise = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getName() {
        return REACT_NAME;
    }
}
