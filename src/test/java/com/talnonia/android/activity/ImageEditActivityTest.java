/*
 * Drives the customisation editor end to end under Robolectric. A goods/custom deep link is routed
 * from a plain activity, and the editor is built from the started intent. The test adds a text and
 * a gallery picture, drags the text, and checks the JSON design that comes back as the activity
 * result. That design is then routed again, and a second editor must restore both items with the
 * same matrices. Helpers write blue PNGs into the cache, step the main looper in 50 ms slices,
 * find items by class and turn a matrix into a comparable string.
 */
package com.talnonia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnonia.android.R;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.view.BaseImageView;
import com.talnonia.android.third.view.BubbleTextView;
import com.talnonia.android.third.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The product customisation editor, opened by the router as goods/custom. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {
    /**
     * One Gson instance parses the result and the JSON strings nested inside it.
     */
    private static final Gson GSON = new Gson();

    /**
     * Writes a solid blue bitmap of the given size as a quality-100 PNG into the app cache and
     * returns its path. Reusing a name overwrites the earlier file.
     */
    private static String png(String name, int width, int height) throws Exception {
        File file = new File(BMApplication.getInstance().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Advances the main looper one 50 ms slice per pass, so delayed posts run in time order. For
     * example, 1500 gives 30 slices, any value from 1 to 50 gives one slice, and 0 gives none.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Routes to react/goods/custom as JS's router.openURL does; returns the started editor. */
    private static ShadowActivity.IntentForResult route(Activity from, String customizeData, String recId) throws Exception {
        // The aspect_ratio value is a JSON object whose sizeTableData field is itself a JSON
        // string, hence the doubly escaped quotes.
        Uri.Builder uri = Uri.parse("talnonia://www.talnonia.com/react/goods/custom").buildUpon()
                .appendQueryParameter("image", png("goods.png", 400, 600))
                .appendQueryParameter("aspect_ratio", "{\"sizeTableData\":\"[{\\\"S\\\":{\\\"width\\\":10},"
                        + "\\\"M\\\":{\\\"width\\\":12}}]\",\"imgWidth\":800,\"imgHeight\":1200,"
                        + "\"customWidth\":300,\"customHeight\":400}")
                .appendQueryParameter("location", "{\"x\":250,\"y\":300}")
                .appendQueryParameter("app_custom_dpi", "300")
                .appendQueryParameter("goodsId", "G7")
                .appendQueryParameter("goods_number", "SKU-7")
                .appendQueryParameter("sizeId", "3")
                .appendQueryParameter("colorId", "5")
                .appendQueryParameter("app_add_to_bag", "ADD TO BAG")
                .appendQueryParameter("app_custom_update", "UPDATE")
                .appendQueryParameter("app_custom_empty_toast", "Add a picture or text")
                .appendQueryParameter("app_show_maximum_15MB", "At most 15 MB");
        // On a first visit both customize_data and recId are left out, and the editor then starts
        // empty.
        if (customizeData != null) uri.appendQueryParameter("customize_data", customizeData);
        if (recId != null) uri.appendQueryParameter("recId", recId);
        // The router must start the editor for a result with the request code RNActivity waits
        // for; otherwise the result would not reach the page.
        RouterUtil.router(from, uri.build().toString());
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(RNActivity.GET_RESULT_FROM_IMAGE_EDIT, started.requestCode);
        return started;
    }

    /**
     * Searches only the direct children of rl_draw_view_box and returns the first of the class, or
     * null when there is none. Callers assert that null to show that an item was not added.
     */
    private static <T extends BaseImageView> T item(Activity editor, Class<T> clazz) {
        ViewGroup box = editor.findViewById(R.id.rl_draw_view_box);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (clazz.isInstance(box.getChildAt(i))) return clazz.cast(box.getChildAt(i));
        }
        return null;
    }

    /** Whether the item shows on the editor's screen: a point of its content lies in its visible part. */
    private static boolean shows(BaseImageView item) {
        // The content point (1, 1) is mapped through the item's matrix. For example, a pure
        // translation of (250, 300) puts it at (251, 301), which must then lie in the visible
        // rect.
        float[] point = {1, 1};
        item.getMatrix().mapPoints(point);
        Rect visible = new Rect();
        return item.getLocalVisibleRect(visible) && visible.contains((int) point[0], (int) point[1]);
    }

    /**
     * The nine matrix values in Arrays.toString form, the same form the saved design holds under
     * "matrix", so assertEquals compares them exactly.
     */
    private static String values(BaseImageView view) {
        float[] v = new float[9];
        view.getMatrix().getValues(v);
        return Arrays.toString(v);
    }

    /**
     * Builds a single-pointer event with equal down and event times and meta state 0, and gives it
     * straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void textAndStickerComeBackAsDesignJsonAndRestore() throws Exception {
        // A plain host activity that routes the link and records what it starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.IntentForResult started = route(from, null, null);
        // a rotation recreates the editor, which reads its options again
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, started.intent).setup().recreate().get();
        // Lets the editor's delayed setup run before its button label is read.
        idle(1500);
        assertEquals("ADD TO BAG", ((TextView) editor.findViewById(R.id.tv_bottom)).getText().toString());

        // nothing to print yet, and then only an empty text: a toast each time, no result
        editor.findViewById(R.id.tv_bottom).performClick();
        editor.findViewById(R.id.addText).performClick();
        editor.findViewById(R.id.tv_bottom).performClick();
        // A count of two shows that the empty text added by addText did not count as something to
        // print.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Add a picture or text", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // the text gets colour 3 and font 2, then is dragged by (50, 20)
        ((ViewGroup) editor.findViewById(R.id.colorView)).getChildAt(3).performClick();
        ((ViewGroup) editor.findViewById(R.id.select_typeface_box)).getChildAt(2).performClick();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Happy birthday to the best friend ever!!");
        editor.findViewById(R.id.sureAddText).performClick();
        idle(200);
        BubbleTextView text = item(editor, BubbleTextView.class);
        assertEquals("Happy birthday to the best friend ever!!", text.getText());
        // The content origin mapped to view coordinates, so the drag starts on the text itself.
        float[] centre = {0, 0};
        text.getMatrix().mapPoints(centre);
        float[] before = new float[9];
        text.getMatrix().getValues(before);
        touch(text, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(text, MotionEvent.ACTION_MOVE, centre[0] + 50, centre[1] + 20);
        touch(text, MotionEvent.ACTION_UP, centre[0] + 50, centre[1] + 20);
        float[] after = new float[9];
        text.getMatrix().getValues(after);
        // Indices 2 and 5 are the X and Y translation of an android Matrix. A drag of (50, 20)
        // must change exactly these by that much, within 0.01.
        assertEquals(before[2] + 50, after[2], 0.01);
        assertEquals(before[5] + 20, after[5], 0.01);

        // a picture from the gallery; one over 15 MB is refused
        editor.findViewById(R.id.addImage).performClick();
        // The pick intent is reused below to deliver each gallery result.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File big = new File(BMApplication.getInstance().getCacheDir(), "big.jpg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 15 × 1024 × 1024 + 1 = 15,728,641 bytes, one byte over the limit; the content of the
            // file does not matter.
            file.setLength(15 * 1024 * 1024 + 1);
        }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("At most 15 MB", ShadowToast.getTextOfLatestToast());
        // After the refusal no StickerView was added.
        assertNull(item(editor, StickerView.class));
        String picture = png("sticker.png", 80, 60);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
        // Gives the editor time to decode the picture and add its sticker.
        idle(200);
        StickerView sticker = item(editor, StickerView.class);
        assertEquals(picture, sticker.getPath());
        assertTrue(shows(text));
        assertTrue(shows(sticker));
        // Captured before saving so that the saved design and the restored items can be compared
        // with these strings.
        String textMatrix = values(text);
        String stickerMatrix = values(sticker);

        editor.findViewById(R.id.tv_bottom).performClick();
        // With content present the button saves; 4 s of looper time covers the export before the
        // editor finishes.
        idle(4000);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The extra is a JSON object whose "view" and "path" values are themselves JSON strings,
        // so each is parsed a second time.
        String json = shadowOf(editor).getResultIntent().getStringExtra(ImageEditActivity.INTENT_FROM_IMAGE_EDIT);
        Map<?, ?> design = GSON.fromJson(json, Map.class);
        assertEquals("Android", design.get("device"));
        assertEquals("G7", design.get("goodsId"));
        assertEquals("SKU-7", design.get("goods_number"));
        assertEquals("5", design.get("colorId"));
        // A recId missing from the link is saved as the four-character string "null".
        assertEquals("null", design.get("recId"));
        List<?> view = GSON.fromJson((String) design.get("view"), List.class);
        // The sticker comes first in "view" even though the text was added first.
        Map<?, ?> savedSticker = GSON.fromJson((String) view.get(0), Map.class);
        Map<?, ?> savedText = GSON.fromJson((String) view.get(1), Map.class);
        assertEquals(stickerMatrix, savedSticker.get("matrix"));
        // The sticker is saved with the placeholder "tagPath". Its real location appears only as a
        // file URI under path.imagePath.
        assertEquals("tagPath", savedSticker.get("path"));
        assertEquals(textMatrix, savedText.get("matrix"));
        assertEquals("Happy birthday to the best friend ever!!", savedText.get("text"));
        assertEquals("3", savedText.get("selectColorIndex"));
        assertEquals("2", savedText.get("selectFontIndex"));
        Map<?, ?> paths = GSON.fromJson((String) design.get("path"), Map.class);
        assertEquals("file://" + picture, paths.get("imagePath"));
        assertTrue(new File(((String) paths.get("urlPath")).substring(7)).length() > 0);
        assertTrue(new File(((String) paths.get("originUrlPath")).substring(7)).length() > 0);

        // the saved design, with the picture's path put back as JS does, is restored on the next visit
        String saved = json.replace("tagPath", picture);
        // The second visit passes the saved design and recId R1.
        started = route(from, saved, "R1");
        ImageEditActivity again = Robolectric.buildActivity(ImageEditActivity.class, started.intent).setup().get();
        // When customize_data is present the button shows the app_custom_update label.
        assertEquals("UPDATE", ((TextView) again.findViewById(R.id.tv_bottom)).getText().toString());
        // Polls for up to 20 s of wall time, stepping the looper and also sleeping 10 ms. This way
        // work outside the main looper gets real time before the sticker is checked.
        for (long end = System.currentTimeMillis() + 20000; item(again, StickerView.class) == null && System.currentTimeMillis() < end; ) {
            idle(50);
            Thread.sleep(10);
        }
        BubbleTextView restoredText = item(again, BubbleTextView.class);
        StickerView restoredSticker = item(again, StickerView.class);
        assertEquals("Happy birthday to the best friend ever!!", restoredText.getText());
        assertEquals(3, restoredText.getSelectColorIndex());
        assertEquals(2, restoredText.getSelectFontIndex());
        // Equal matrix strings prove the saved matrix is restored without any change.
        assertEquals(textMatrix, values(restoredText));
        assertEquals(picture, restoredSticker.getPath());
        assertEquals(stickerMatrix, values(restoredSticker));
    }
}
