/*
 * Parses the server's bundle answer into DownloadBundleInfo with Gson and checks the flags read
 * from it: availability from state, forcing from isForceUse, and whether a diff counts.
 */
package com.talnonia.android.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/** The update rules the bundle check reads from the server's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadBundleInfoTest {

    /**
     * Plain Gson with no adapters, so the JSON keys must match the bean's field names.
     */
    private static DownloadBundleInfo parse(String json) {
        return new Gson().fromJson(json, DownloadBundleInfo.class);
    }

    @Test
    public void onlyStateOneIsAvailableAndOnlyForceOneForces() {
        DownloadBundleInfo info = parse("{\"module_name\":\"main\",\"state\":\"1\",\"isForceUse\":\"1\"}");
        assertFalse(info.isUnAvailable());
        assertTrue(info.isForce());
        info = parse("{\"module_name\":\"main\",\"state\":\"0\",\"isForceUse\":\"0\"}");
        assertTrue(info.isUnAvailable());
        assertFalse(info.isForce());
        // With no state at all the bundle counts as unavailable.
        assertTrue(parse("{\"module_name\":\"main\"}").isUnAvailable());
    }

    @Test
    public void aDiffCountsOnlyWithItsCheckCode() {
        assertTrue(parse("{\"diff_info\":{\"checkCode\":\"abc\",\"url\":\"u\"}}").hasDiff());
        // A diff with a URL but no checkCode does not count; neither does an answer with no
        // diff_info.
        assertFalse(parse("{\"diff_info\":{\"url\":\"u\"}}").hasDiff());
        assertFalse(parse("{}").hasDiff());
    }
}
