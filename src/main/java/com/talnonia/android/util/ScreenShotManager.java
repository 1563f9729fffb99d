/*
 * Watches the internal and external image tables of the media store and reports the path of a
 * newly added image that looks like a screenshot. startListener records a start time and registers
 * two MediaContentObserver instances whose callbacks run on the main thread. On each change the
 * newest image row is queried, checkScreenShot filters it by age and by keywords in its folder
 * path, and checkCallback holds back paths already reported. stopListener unregisters both
 * observers and resets the start time and the reported-path list, so no callback can happen before
 * startListener. Both start and stop do nothing unless write-external-storage permission is
 * granted.
 */
package com.talnonia.android.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听添加的截屏和相册
 */
public class ScreenShotManager {

    private static final String TAG = "ScreenShotManager====>";

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    /**
     * Projection for releases before Jelly Bean; of its columns, only DATA and DATE_TAKEN are read
     * by handleMediaContentChange.
     */
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };

    /**
     * Adds WIDTH and HEIGHT; used from Jelly Bean on, including the Android 11 query path, though
     * the size columns are never read.
     */
    private static final String[] MEDIA_PROJECTIONS_API_16 = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
    };

    /**
     * Lower-case substrings matched against the folder part of the image path. The last entry is
     * written as a Unicode escape for the non-English keyword.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", //上面为英文, 下面为中文
            "\u622a\u5c4f"
    };

    /**
     * Paths already passed to the listener, oldest first; checkCallback trims it so it never holds
     * more than 20 entries.
     */
    private final List<String> mReportedPaths = new ArrayList<>();     // 相同事件回调缓存
    /**
     * Both observers get this handler, so onChange, and with it the query and the listener
     * callback, run on the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper()); // 主线程

    private Context mContext;

    private OnScreenShotListener mListener;     // 回调监听
    /**
     * Wall-clock milliseconds when listening began; rows whose DATE_TAKEN is earlier are rejected.
     * It is reset to 0 on stop.
     */
    private long mStartListenTime;              // 开始监听的时间戳

    private MediaContentObserver mInternalObserver; // 监听系统数据库
    private MediaContentObserver mExternalObserver; // 监听相册数据库

    public ScreenShotManager(Context context) {
        mContext = context;
    }

    /**
     * Returns this so the call can be chained with startListener.
     */
    public ScreenShotManager setListener(OnScreenShotListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 开始监听
     */
    public void startListener() {

        // Without the permission no observer is registered and the start time is left unchanged.
        if (!checkPermission()) return;

        L.v(TAG + "startListener");

        // Clearing the list lets a new session report a path again even if an earlier session
        // already reported it.
        mReportedPaths.clear();

        // 记录开始监听的时间戳
        mStartListenTime = System.currentTimeMillis();
        // Each observer keeps its own URI, so onChange knows which of the two tables to query.
        mInternalObserver = new MediaContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler);
        mExternalObserver = new MediaContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler);

        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                false, mInternalObserver);

        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, mExternalObserver);
    }

    /**
     * 停止观察
     */
    public void stopListener() {

        if (!checkPermission()) return;

        L.v(TAG + "startListener");

        // Each observer is unregistered and nulled on its own; a failure to unregister is only
        // printed, and the field is still cleared.
        if (mInternalObserver != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInternalObserver = null;
        }

        if (mExternalObserver != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExternalObserver = null;
        }

        mStartListenTime = 0;
        mReportedPaths.clear();
    }


    /**
     * 检查是否已有写入外部存储的权限
     */
    private boolean checkPermission() {
        return PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 内容观察者
     */
    private class MediaContentObserver extends ContentObserver {

        /**
         * The media table this observer queries when it is notified.
         */
        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The selfChange flag is ignored; every notification triggers a new query of the
            // newest row in this observer's table.
            super.onChange(selfChange);

            // 这里只使用uri
            handleMediaContentChange(mContentUri);
        }
    }

    /**
     * 处理媒体资源多大的变化
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Only the newest row by DATE_ADDED comes back. From Android 11 the media store takes
            // the limit as a query argument only; before it "limit 1" rides in the sort order.
            // Any exception from the query or the row checks is caught below and the change is
            // dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle args = new Bundle();
                args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.ImageColumns.DATE_ADDED});
                args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                args.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = mContext.getContentResolver().query(contentUri, MEDIA_PROJECTIONS_API_16, args, null);
            } else {
                cursor = mContext.getContentResolver().query(
                        contentUri,
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16,
                        null,
                        null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            }

            if (cursor == null) {
                L.v(TAG + "Deviant logic.");
                return;
            }

            // An empty result ends here, and no callback is made.
            if (!cursor.moveToFirst()) {
                L.v(TAG + "Cursor no data.");
                return;
            }

            // 获取各列的索引
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

            // 获取行数据
            String data = cursor.getString(dataIndex);
            // DATE_TAKEN is in milliseconds since the epoch, the same clock as mStartListenTime
            // and System.currentTimeMillis, which checkScreenShot compares against.
            long dateTaken = cursor.getLong(dateTakenIndex);

            // 处理获取到的第一行数据
            handleMediaRowData(data, dateTaken);

        } catch (Exception e) {
            // Any failure in the query or the row reads is only printed; that change is lost, but
            // the observers stay registered.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early returns above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 处理获取到的一行数据
     */
    private void handleMediaRowData(String data, long dateTaken) {
        // A row is reported only if it passes checkScreenShot and checkCallback has not seen it
        // before. When no listener is set, the condition stops before checkCallback, so the path
        // is not recorded either.
        if (checkScreenShot(data, dateTaken)) {
            L.v(TAG + "ScreenShot: path = " + data + "; date = "
                    + dateTaken);
            // 回调
            if (mListener != null && !checkCallback(data)) {
                mListener.onShot(data);
            }
        } else {
            // 如果在观察区间媒体数据库有数据改变，又不符合截屏规则，则输出到log待分析
            L.v(TAG + "Media content changed, but not screenshot: path = " + data + "; date = " + dateTaken);
        }
    }

    /**
     * 判断是否为截屏
     */
    private boolean checkScreenShot(String data, long dateTaken) {
        /*
         * 判断依据一: 时间判断
         */
        // 如果加入数据库的时间在开始监听之前, 或者与当前时间相差大于5秒, 则认为当前没有截屏
        if (dateTaken < mStartListenTime || System.currentTimeMillis() - dateTaken > 5 * 1000) {
            // Reached, for example, when listening began at 10000 ms and the row was taken at 9000
            // ms, or when the row is 6000 ms older than now, which is over the 5000 ms window.
            L.v(TAG + "如果加入数据库的时间在开始监听之前, 或者与当前时间相差大于10秒, 则认为当前没有截屏");
            return false;
        }

        /*
         * 判断依据二: 路径判断
         */
        if (TextUtils.isEmpty(data)) {
            // A null or empty path can't be matched, so it is rejected.
            return false;
        }

        // Lower-casing makes the match case-insensitive, so a folder named Screenshots matches
        // screenshot.
        String path = data.toLowerCase();

        // 判断图片路径是否含有指定的关键字之一, 如果有, 则认为当前截屏了
        String dirPath = path.substring(0, path.lastIndexOf(File.separator));
        // Only the folder part is searched, not the file name. For
        // /sdcard/Pictures/Screenshots/a.png the searched text is /sdcard/pictures/screenshots,
        // which matches. A path with no separator makes lastIndexOf return -1, and substring
        // throws into the caller's catch.
        for (String keyword : KEYWORDS) {
            if (dirPath.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否已经回调过
     */
    private boolean checkCallback(String path) {
        // Exact string comparison against the paths reported so far in this session.
        if (mReportedPaths.contains(path)) {
            return true;
        }

        // 大概缓存15~20条记录便可
        if (mReportedPaths.size() >= 20) {
            // Once the list has 20 entries, the five oldest are dropped before the add, so the
            // size goes 20, then 15, then 16, and never passes 20.
            for (int i = 0; i < 5; i++) {
                mReportedPaths
                        .remove(0);
            }
        }
        mReportedPaths.add(path);

        // False means the path had not been reported before; it has now been recorded.
        return false;
    }
}
