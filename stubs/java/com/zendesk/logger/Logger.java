/*
 * Stand-in for the Zendesk SDK logger (com.zendesk is not served): whether the Zendesk stand-ins
 * log what they are asked to do.
 */
package com.zendesk.logger;

import android.util.Log;

public class Logger {
    private static boolean sLoggable;

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static void d(String tag, String message) {
        if (sLoggable) Log.d(tag, message);
    }
}
