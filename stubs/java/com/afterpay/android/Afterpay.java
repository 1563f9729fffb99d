/*
 * Stand-in for the Afterpay Android SDK (com.afterpay:afterpay-android is not served): the checkout
 * intent opens AfterpayCheckoutActivity on the checkout URL, and its result carries the order token
 * or the cancellation status.
 */
package com.afterpay.android;

import android.content.Context;
import android.content.Intent;

import com.afterpay.android.view.AfterpayCheckoutActivity;

public final class Afterpay {
    public static final String EXTRA_CHECKOUT_URL = "afterpay_checkout_url";
    public static final String EXTRA_ORDER_TOKEN = "afterpay_order_token";
    public static final String EXTRA_CANCELLATION_STATUS = "afterpay_cancellation_status";

    public static Intent createCheckoutIntent(Context context, String checkoutUrl) {
        return new Intent(context, AfterpayCheckoutActivity.class).putExtra(EXTRA_CHECKOUT_URL, checkoutUrl);
    }

    public static String parseCheckoutSuccessResponse(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_ORDER_TOKEN);
    }

    public static CancellationStatus parseCheckoutCancellationResponse(Intent intent) {
        return intent == null ? null : (CancellationStatus) intent.getSerializableExtra(EXTRA_CANCELLATION_STATUS);
    }
}
