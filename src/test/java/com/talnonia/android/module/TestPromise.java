/*
 * Records how a React Native Promise was settled so a test can assert on it after the module
 * answers. Every reject overload funnels into the four-argument one, so code, message, throwable
 * and userInfo are stored the same way whichever overload the module calls. The fields are
 * volatile because the module may settle on its own thread while the test thread polls in await().
 * A later resolve or reject overwrites earlier values.
 */
package com.talnonia.android.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.time.Duration;

/**
 * A Promise (React Native 0.71) that records how it was settled; await() runs the main looper,
 * frame by frame, until then.
 */
public class TestPromise implements Promise {
    /**
     * Written last in resolve and reject, so once await() sees it true, the fields written before
     * it are visible too.
     */
    public volatile boolean settled;
    /**
     * Stays false on any reject, which tells a resolve with a null value apart from a rejection.
     */
    public volatile boolean resolved;
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Throwable throwable;
    public volatile WritableMap userInfo;

    /** Runs the main looper until the promise is settled (at most 20 s), then returns it. */
    public TestPromise await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper for 20 ms, then sleeps 5 ms so work on other threads can
        // progress.
        while (!settled && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue("promise not settled", settled);
        return this;
    }

    @Override
    public void resolve(Object value) {
        this.value = value;
        resolved = true;
        settled = true;
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
        this.userInfo = userInfo;
        settled = true;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        // With only a throwable given, its message becomes the message; a null throwable gives a
        // null message.
        reject(code, throwable == null ? null : throwable.getMessage(), throwable, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message, throwable, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable == null ? null : throwable.getMessage(), throwable, null);
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(null, throwable == null ? null : throwable.getMessage(), throwable, userInfo);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        reject(code, null, null, userInfo);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, throwable == null ? null : throwable.getMessage(), throwable, userInfo);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message, null, userInfo);
    }

    @Override
    @Deprecated
    public void reject(String message) {
        reject(null, message, null, null);
    }
}
