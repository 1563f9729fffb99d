/*
 * Queues a file download through the system DownloadManager into the public Movies directory.
 * download returns early on a null context or empty URL. It also returns early when
 * checkDownloadManagerEnable reports the downloads provider package as disabled. Any exception
 * during request setup or enqueueing is printed and swallowed, so callers get no signal of success
 * or failure.
 */
package com.talnonia.android.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

public class DownloadUtil {

    public static void download(Context context, String url, String filename) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        // A disabled downloads provider ends the call silently; nothing is queued or reported.
        if (!checkDownloadManagerEnable(context)) {
            return;
        }

        try {
            // The URL is parsed as given, with its percent-escapes.
            Uri downUri = Uri.parse(url);
            if (TextUtils.isEmpty(filename)) {
                // With no filename given, the URL's last path segment, decoded, is used.
                filename = downUri.getLastPathSegment();
            }

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // A null DownloadManager service ends the call without queuing anything.
            if (downloadManager == null) return;
            DownloadManager.Request request = new DownloadManager.Request(downUri);
            request.setTitle(CommonUtil.getAppName());
            // Roaming is disallowed, so the download does not proceed while the device is roaming.
            request.setAllowedOverRoaming(false);
            //设置媒体扫描器可以扫描到
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            // The notification stays visible while downloading and remains after the download
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, filename);
            downloadManager.enqueue(request);
        } catch (Exception e) {
            // The method returns normally after any failure; only the stack trace records it.
            e.printStackTrace();
        }
    }

    /**
     * Returns true for the default and enabled states and false for the three disabled states. It
     * also returns false if the lookup throws, as getApplicationEnabledSetting does for a package
     * that is not installed.
     */
    private static boolean checkDownloadManagerEnable(Context context) {
        try {
            final int state = context.getPackageManager()
                    .getApplicationEnabledSetting(
                            "com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
