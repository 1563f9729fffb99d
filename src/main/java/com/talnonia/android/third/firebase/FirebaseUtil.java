/*
 * Reports a throwable to Firebase Crashlytics as a non-fatal exception, after logging its message.
 * It returns without doing anything for a null throwable or when no Crashlytics instance is
 * returned.
 */
package com.talnonia.android.third.firebase;

import com.talnonia.android.util.L;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseUtil {

    public static void trackException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        if (instance == null) {
            return;
        }
        L.v("FirebaseUtil====throwable===>", throwable.getMessage());
        L.v("FirebaseUtil====instance===>", instance.toString());
        if (instance != null) {
            instance.recordException(throwable);
        }
    }
}
