/*
 * Builds a MediaStore query over the external files table that returns one row per media item with
 * id, MIME type, album bucket, path, size, duration and dimensions, newest first. The constructor
 * fixes the URI, projection and sort order, then picks a selection string and its arguments from
 * the media type code. Video and audio rows are also limited by the duration range from
 * getDurationCondition. Running the query is left to the CursorLoader base class.
 */
package com.talnonia.android.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import com.talnonia.android.bean.MediaLoadParams;

public class MediaLoad extends CursorLoader {
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * Sorts by the date-taken column so the newest items come first, and MediaLoadHelper takes the
     * first usable row of an album as its cover.
     */
    private static final String ORDER_BY = "datetaken DESC";
    private static final String NOT_GIF = "!='image/gif'";

    /**
     * id of the item in MediaStore
     */
    public static final String MEDIA_ID = MediaStore.MediaColumns._ID;

    /**
     * mimetype(image / gif / video) of the item in MediaStore
     */
    public static final String MEDIA_MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE;


    /**
     * local path of the item in MediaStore
     */
    public static final String MEDIA_PATH = MediaStore.MediaColumns.DATA;

    public static final String MEDIA_DIR_ID = MediaStore.Images.Media.BUCKET_ID;

    public static final String MEDIA_DIR_NAME = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

    public static final String MEDIA_WIDTH = MediaStore.MediaColumns.WIDTH;

    public static final String MEDIA_HEIGHT = MediaStore.MediaColumns.HEIGHT;

    public static final String MEDIA_SIZE = MediaStore.MediaColumns.SIZE;

    public static final String MEDIA_DURATION = MediaStore.Video.VideoColumns.DURATION;

    /**
     * MediaLoadHelper reads these columns by name, so their order here does not matter, but
     * dropping one makes its getColumnIndexOrThrow calls fail.
     */
    public static final String[] FILE_PROJECTION = {
            MEDIA_ID,
            MEDIA_MIME_TYPE,
            MEDIA_DIR_ID,
            MEDIA_DIR_NAME,
            MEDIA_PATH,
            MEDIA_SIZE,
            MEDIA_DURATION,
            MEDIA_WIDTH,
            MEDIA_HEIGHT
    };

    public MediaLoad(Context context, int mediaType, MediaLoadParams params) {
        super(context);
        setUri(QUERY_URI);
        setProjection(FILE_PROJECTION);
        setSortOrder(ORDER_BY);

        // Both bounds are zero, which getDurationCondition turns into the range 0 to
        // Long.MAX_VALUE.
        long maxDuration = 0;
        long minDuration = 0;
        String durationCondition = getDurationCondition(maxDuration, minDuration);

        // 0: image + video, 1: image, 2: video, 3: audio
        switch (mediaType) {
            // Any mediaType outside 0 to 3 sets no selection, so the query returns every row of
            // the files table.
            case 0:
                // AND binds tighter than OR in SQL, so this reads as image OR (video AND duration
                // in range), and every row must also have a positive size.
                setSelection("(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? AND " + durationCondition + ")" + " AND " + MediaStore.MediaColumns.SIZE + ">0");
                setSelectionArgs(new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)});
                break;
            case 1:
                // GIFs are left out unless params.isNeedGif() is true.
                setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND "
                        + MediaStore.MediaColumns.SIZE + ">0" +
                        (params.isNeedGif() ? "" : " AND " + MEDIA_MIME_TYPE + NOT_GIF));
                setSelectionArgs(getMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
                break;
            case 2:
                setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND "
                        + MediaStore.MediaColumns.SIZE + ">0" + " AND " + durationCondition);
                setSelectionArgs(getMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                break;
            case 3:
                setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND "
                        + MediaStore.MediaColumns.SIZE + ">0" + " AND " + durationCondition);
                setSelectionArgs(getMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO));
                break;
        }
    }

    private static boolean beforeAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    private static String[] getMediaType(int value) {
        return new String[]{String.valueOf(value)};
    }

    /**
     * A bound of zero or less means no bound: min becomes 0 and max becomes Long.MAX_VALUE. For
     * example, max 15000 and min -5 give "0<= duration and duration <=15000". Rows whose duration
     * is NULL fail this comparison in SQL.
     */
    private String getDurationCondition(long max, long min) {
        min = min <= 0 ? 0 : min;
        max = max <= 0 ? Long.MAX_VALUE : max;
        return min + "<= " + MEDIA_DURATION + " and " + MEDIA_DURATION + " <=" + max;
    }

    @Override
    public Cursor loadInBackground() {
        return super.loadInBackground();
    }
}
