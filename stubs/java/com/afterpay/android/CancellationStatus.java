/*
 * Stand-in for the Afterpay Android SDK (com.afterpay:afterpay-android is not served): why a
 * checkout ended without an order token.
 */
package com.afterpay.android;

public enum CancellationStatus {
    NO_CHECKOUT_URL,
    USER_INITIATED
}
