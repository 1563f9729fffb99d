/*
 * Tests the photo album picker and the full-screen image viewer under Robolectric. MediaProvider
 * answers the "media" authority from an in-memory SQLite table, and addImage writes a three-byte
 * file and inserts its row through the content resolver. The album tests check which rows the
 * picker shows and in what order, the selection limit, folder switching, the returned MediaInfo
 * list, and the reload after recreation. The viewer test starts RN with initRN, then checks the
 * pager position, the indicator text, the selected-position events recorded in JsCalls and the
 * index returned on close. tearDown destroys the RN instance manager after each test.
 */
package com.talnonia.android.activity;

import static com.talnonia.android.module.ModuleHost.idleUntil;
import static com.talnonia.android.module.ModuleHost.initRN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talnonia.android.R;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.bean.MediaInfo;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.manager.RNInstanceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.rn.JsCalls;

/** The photo album picker and the full-screen image viewer. */
@RunWith(RobolectricTestRunner.class)
public class NativeScreensTest {

    /**
     * The device's media store: rows in an SQLite table, queried with the caller's own selection;
     * an insert notifies the store's observers.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database, so each test that sets up the provider starts with no rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are the MediaStore names the picker queries. width, height,
            // duration and date_added stay null for rows from addImage.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type INTEGER, mime_type TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, _data TEXT, _size INTEGER, duration INTEGER, width INTEGER,"
                    + " height INTEGER, datetaken INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // as on Android 11 and later, a limit is taken only as a query argument
            if (sortOrder != null && sortOrder.contains("limit")) throw new IllegalArgumentException("Invalid token limit");
            // The caller's selection and arguments go to SQLite unchanged, so the picker's filters
            // run as real SQL.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, which is appended to the table URI.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
            // Notifying the URI lets a loader watching the store reload.
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Destroyed after each test so the next initRN starts from a fresh instance manager.
        RNInstanceManager.destroy();
    }

    /**
     * The file sits in an external files dir named after the bucket. bucket_id is the name's
     * hashCode as a decimal string, so equal names share an id. taken becomes datetaken, which
     * sets the order.
     */
    private static String addImage(String bucket, String name, String mime, long taken) throws Exception {
        File file = new File(BMApplication.getInstance().getExternalFilesDir(bucket), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put("mime_type", mime);
        values.put("bucket_id", bucket.hashCode() + "");
        values.put("bucket_display_name", bucket);
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("datetaken", taken);
        BMApplication.getInstance().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file.getPath();
    }

    /**
     * An exact 1080 × 1920 measure and layout makes the RecyclerView bind and attach its rows, so
     * getChildAt can reach them. The list is returned for chaining.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void albumListsMediaStoreImagesAndReturnsTheSelection() throws Exception {
        // "media" is MediaStore's authority, so the picker's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Datetaken values: a 1000, b 3000, c 2000, gif 4000, e 5000. Only a, b and c should be
        // listed, because the GIF is excluded and e's file is deleted.
        String older = addImage("Camera", "a.jpg", "image/jpeg", 1000);
        addImage("Screenshots", "b.png", "image/png", 3000);
        String third = addImage("Camera", "c.jpg", "image/jpeg", 2000);
        addImage("Camera", "d.gif", "image/gif", 4000);
        String gone = addImage("Camera", "e.jpg", "image/jpeg", 5000);
        new File(gone).delete();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MediaLoadParams params = new MediaLoadParams();
        // At most two images may be selected.
        params.setMaxNum(2);
        PhotoAlbumActivity.startActivityForResult(from, null, params, 123);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class, started.intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.photo_recyclerView);
        // The rows load asynchronously; wait until the grid has some before laying it out.
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        laidOut(grid);

        // "ALL" first, newest first, without the GIF and the file that no longer exists
        TextView done = activity.findViewById(R.id.title_bar_right_text_view);
        TextView folder = activity.findViewById(R.id.leftMoreText);
        assertEquals("ALL", folder.getText().toString());
        // ALL holds b, c and a, newest first.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("DONE(0/2)", done.getText().toString());

        // The third tap is refused because two are already selected.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.album_checkbox).performClick();
        }
        assertEquals("DONE(2/2)", done.getText().toString());  // the third tap is over the maximum
        // Unchecking the second row leaves one selected.
        grid.getChildAt(1).findViewById(R.id.album_checkbox).performClick();
        assertEquals("DONE(1/2)", done.getText().toString());

        // another folder: its own images, and the selection starts again
        activity.findViewById(R.id.leftMoreLayout).performClick();
        // Tapping leftMoreLayout opens the folder list in a popup.
        PopupWindow popup = shadowOf(BMApplication.getInstance()).getLatestPopupWindow();
        RecyclerView folders = laidOut(popup.getContentView().findViewById(R.id.menu_recycleView));
        // The three entries are ALL, Screenshots and Camera. Camera counts 2 because the GIF and
        // the missing file are not counted.
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals("Camera(2)", ((TextView) folders.getChildAt(2).findViewById(R.id.title_text)).getText().toString());
        folders.getChildAt(2).performClick();
        assertEquals("Camera", folder.getText().toString());
        // Switching folder clears the selection.
        assertEquals("DONE(0/2)", done.getText().toString());
        laidOut(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.album_checkbox).performClick();
        grid.getChildAt(1).findViewById(R.id.album_checkbox).performClick();
        // title_bar_right_layout confirms and finishes with the selection.
        activity.findViewById(R.id.title_bar_right_layout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<MediaInfo> result = (List<MediaInfo>) shadowOf(activity).getResultIntent()
                .getSerializableExtra(PhotoAlbumActivity.KEY_RESULT);
        // Camera in display order: c (taken 2000) before a (taken 1000).
        assertEquals(List.of(third, older), result.stream().map(MediaInfo::getPath).collect(Collectors.toList()));
    }

    @Test
    public void albumListsItsImagesAgainWhenTheScreenIsRecreated() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        addImage("Camera", "a.jpg", "image/jpeg", 1000);
        // Built directly with a default MediaLoadParams under the media_load_params extra.
        ActivityController<PhotoAlbumActivity> album = Robolectric.buildActivity(PhotoAlbumActivity.class, new Intent(
                BMApplication.getInstance(), PhotoAlbumActivity.class).putExtra("media_load_params", new MediaLoadParams())).setup();
        idleUntil(() -> ((RecyclerView) album.get().findViewById(R.id.photo_recyclerView)).getAdapter().getItemCount() > 0);
        // The loader keeps its rows over a rotation and hands them to the new screen.
        album.recreate();
        RecyclerView grid = album.get().findViewById(R.id.photo_recyclerView);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        // Exactly one row, so the recreated screen neither lost nor doubled its rows.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void viewerShowsTheListAtTheIndexAndReportsTheSelectedPosition() throws Exception {
        // Choreographer frame callbacks are held back, so they run only as the looper clock moves.
        ShadowChoreographer.setPaused(true);
        // Only this test's recorded JS calls reach the filter below.
        JsCalls.clear();
        initRN();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        ArrayList<String> images = new ArrayList<>(List.of("https://img.example.test/1.jpg",
                "https://img.example.test/2.jpg", "https://img.example.test/3.jpg"));
        bundle.putSerializable(ImageViewerActivity.KEY_IMAGE_LIST, images);
        bundle.putSerializable(ImageViewerActivity.KEY_ORIGIN_IMAGE_LIST, new ArrayList<String>());
        // Start at the third of the three images, with the indicator and the selected callback on.
        bundle.putInt(ImageViewerActivity.KEY_CUR_INDEX, 2);
        bundle.putBoolean(ImageViewerActivity.KEY_NEED_INDICATOR, true);
        bundle.putBoolean(ImageViewerActivity.KEY_NEED_SELECTED_CALLBACK, true);
        ImageViewerActivity.startActivityForResult(from, bundle, 9);
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        TextView indicator = activity.findViewById(R.id.indicatorTextView);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The indicator is one-based: index 2 shows "3/3".
        assertEquals("3/3", indicator.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // Paging to index 0 updates the indicator and sends another selected event.
        pager.setCurrentItem(0);
        assertEquals("1/3", indicator.getText().toString());
        // Positions arrive as numbers in the event map and are compared as doubles. One event is
        // sent for the start page (2) and one for the change (0).
        List<Object> selected = JsCalls.all().stream().filter(c -> c.args.get(0).equals("ImageViewerSelectedEvent"))
                .map(c -> ((Map<?, ?>) c.args.get(1)).get("position")).collect(Collectors.toList());
        assertEquals(List.of(2.0, 0.0), selected);

        activity.findViewById(R.id.closeImageView).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra defaults to -1, so 0 proves the close returned the current index.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra(ImageViewerActivity.KEY_CUR_INDEX, -1));
    }
}
