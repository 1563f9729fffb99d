/*
 * Loads the device's media through MediaLoad and groups it into albums for a picker. loadAlbums
 * registers a MediaLoadCallback with the activity's LoaderManager, and that callback creates the
 * loader. On each finished load it walks the cursor and drops rows whose file is empty or
 * unreadable. It then builds a list headed by an "all" album, followed by one album per bucket in
 * order of first appearance, and hands the list to the ResultCallback.
 */
package com.talnonia.android.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.talnonia.android.bean.MediaDirInfo;
import com.talnonia.android.bean.MediaInfo;
import com.talnonia.android.bean.MediaLoadParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaLoadHelper {

    public interface ResultCallback {
        void onResult(List<MediaDirInfo> list);
    }

    /**
     * A null activity returns at once and the callback is never called; a null params falls back
     * to a default MediaLoadParams.
     */
    public static void loadAlbums(final AppCompatActivity activity, final int mediaType, final MediaLoadParams params, final ResultCallback cb) {
        if (activity == null) {
            return;
        }
        final MediaLoadParams param = params == null ? new MediaLoadParams() : params;
        final LoaderManager.LoaderCallbacks loaderCallbacks = new MediaLoadCallback(activity, mediaType, param, cb);
        // The loader id is the media type, so a second call with the same type reuses the existing
        // loader and its params while switching to the new callbacks.
        LoaderManager.getInstance(activity).initLoader(mediaType, null, loaderCallbacks);
    }


    static class MediaLoadCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Held weakly so the callback does not keep the activity alive; onCreateLoader passes
         * whatever get() returns at that moment.
         */
        private WeakReference<Context> context;
        private int type;
        private MediaLoadParams params;
        private ResultCallback callback;

        public MediaLoadCallback(Context context, int type, MediaLoadParams params, ResultCallback callback) {
            this.context = new WeakReference<>(context);
            this.type = type;
            this.params = params;
            this.callback = callback;
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return new MediaLoad(context.get(), type, params);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor cursor) {
            // A null or closed cursor ends the method without calling the callback.
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            // mediaList keeps the output order, while mediaDirMap only finds a bucket's album by
            // its id.
            List<MediaDirInfo> mediaList = new ArrayList<>();
            Map<String, MediaDirInfo> mediaDirMap = new HashMap<>();

            // Created on the first row that passes the filters, so a load with no usable rows
            // yields an empty list with no "all" album.
            MediaDirInfo fixedDirInfo = null;

            try {
                // The loader owns the cursor and may deliver it again, so it is read from the start
                // and left open.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaLoad.MEDIA_ID));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaLoad.MEDIA_MIME_TYPE));
                    String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaLoad.MEDIA_DIR_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaLoad.MEDIA_DIR_NAME));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaLoad.MEDIA_PATH));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaLoad.MEDIA_SIZE));

                    //过滤无效文件
                    if (size == 0 || TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // Rows with zero size or an empty path were dropped just above; here the file
                    // itself must exist, be readable and have a positive length on disk.
                    File file = new File(path);
                    if (!file.exists() || !file.canRead() || file.length() <= 0) {
                        continue;
                    }

                    // The same MediaInfo object goes into both the "all" list and its bucket's
                    // list.
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.setMediaId(id);
                    mediaInfo.setMimeType(mimeType);
                    mediaInfo.setPath(path);
                    mediaInfo.setSize(size);

                    if (fixedDirInfo == null) {
                        fixedDirInfo = new MediaDirInfo();
                        fixedDirInfo.setId("all");
                        fixedDirInfo.setName("ALL");
                        // With the newest-first sort, the cover is the newest usable item.
                        fixedDirInfo.setCoverPath(path);
                        fixedDirInfo.setMediaInfoList(new ArrayList<MediaInfo>());
                        mediaList.add(fixedDirInfo);
                    }
                    fixedDirInfo.getMediaInfoList().add(mediaInfo);

                    //相册列表
                    MediaDirInfo dirInfo = mediaDirMap.get(bucketId);
                    // HashMap accepts a null key, so rows with no bucket id share one album.
                    if (dirInfo == null) {
                        dirInfo = new MediaDirInfo();
                        dirInfo.setId(bucketId);
                        dirInfo.setName(bucketName);
                        dirInfo.setCoverPath(path);
                        dirInfo.setMediaInfoList(new ArrayList<MediaInfo>());
                        mediaList.add(dirInfo);
                        mediaDirMap.put(bucketId, dirInfo);
                    }

                    dirInfo.getMediaInfoList().add(mediaInfo);
                }
            } catch (IllegalArgumentException e) {
                // getColumnIndexOrThrow throws this when a column is missing; the albums built so
                // far are still passed on below.
                e.printStackTrace();
            }
            // With no callback, the built list is dropped.
            if (callback != null) {
                callback.onResult(mediaList);
            }
        }

        /**
         * Nothing to release here, because rows were already copied into MediaInfo objects.
         */
        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    }
}
