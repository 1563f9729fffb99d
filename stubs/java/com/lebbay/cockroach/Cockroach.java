/*
 * Stand-in for the app maker's Cockroach crash library (com.lebbay.cockroach, not published): an
 * uncaught-exception handler that keeps the app alive. Other threads just end. When the main thread
 * ends on an exception, the app enters safe mode: the main looper runs again, and each later
 * exception it throws is caught and the looper resumed.
 */
package com.lebbay.cockroach;

import android.app.Application;
import android.os.Looper;

public final class Cockroach {
    private static ExceptionHandler sHandler;

    public static synchronized void install(Application application, ExceptionHandler handler) {
        sHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            sHandler.onUncaughtExceptionHappened(thread, throwable);
            if (thread == Looper.getMainLooper().getThread()) {
                if (mayBeBlackScreen(throwable)) sHandler.onMayBeBlackScreen(throwable);
                if (isThreadEnding()) safeMode();
            }
        });
    }

    private static void safeMode() {
        sHandler.onEnterSafeMode();
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                if (mayBeBlackScreen(e)) sHandler.onMayBeBlackScreen(e);
                sHandler.onBandageExceptionHappened(e);
            }
        }
    }

    /**
     * True when the runtime reports the exception because the thread is ending; code that reports
     * an exception itself (as RxJava does) leaves the thread, and its looper, running.
     */
    private static boolean isThreadEnding() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if ("java.lang.Thread".equals(element.getClassName()) && "dispatchUncaughtException".equals(element.getMethodName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the exception came out of a frame being drawn or an activity being launched,
     * started, resumed, paused, stopped or destroyed: the window may be left blank.
     */
    private static boolean mayBeBlackScreen(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            String cls = element.getClassName();
            String method = element.getMethodName();
            if ("android.view.Choreographer".equals(cls) && "doFrame".equals(method)
                    || "android.app.ActivityThread".equals(cls) && method.startsWith("handle") && method.endsWith("Activity")) {
                return true;
            }
        }
        return false;
    }
}
