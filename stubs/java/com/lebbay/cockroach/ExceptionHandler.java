/*
 * Stand-in for the app maker's Cockroach crash library (com.lebbay.cockroach, not published): the
 * callbacks that Cockroach.install reports through.
 */
package com.lebbay.cockroach;

public abstract class ExceptionHandler {
    /** An exception reached the uncaught-exception handler, on any thread. */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** The main thread crashed; from now on its looper is kept alive by catching what it throws. */
    protected abstract void onEnterSafeMode();

    /** The main thread threw while drawing a frame or running an activity's lifecycle. */
    protected abstract void onMayBeBlackScreen(Throwable e);

    /** In safe mode, the main looper threw and was resumed. */
    protected abstract void onBandageExceptionHappened(Throwable throwable);
}
