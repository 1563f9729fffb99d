/*
 * Lets the user place picture stickers and styled text on a product image, then renders the design
 * at two enlarged scales and returns it as JSON. init reads launch options from RNActivity's
 * static bundle and builds the colour and font pickers; initData turns the JSON sizes into screen
 * pixels and the factors bigSize and printSize. Every sticker and text is a BaseImageView in
 * mViews, and mCurrentView and mCurrentEditTextView mark the selected ones. The bottom button
 * moves the views to bigDrawViewBox, captures a JPEG at bigSize and a PNG at printSize on timed
 * handler steps, and setMap returns both paths with each view's saved matrix; setJson rebuilds
 * views from that JSON.
 */
package com.talnonia.android.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.third.view.BaseImageView;
import com.talnonia.android.third.view.BubbleTextView;
import com.talnonia.android.third.view.DisplayUtil;
import com.talnonia.android.third.view.PopBubbleEditView;
import com.talnonia.android.third.view.StickerView;
import com.talnonia.android.util.CPResourceUtil;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.util.FileSizeUtil;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.ImageUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.SystemUtil;
import com.talnonia.android.util.ToastUtil;
import com.talnonia.android.util.UriUtils;
import com.talnonia.android.widget.TitleBar;
import com.talnonia.android.widget.dialog.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImageEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TTF = ".ttf";
    private static final String OTF = ".otf";
    private static final String FONTS = "fonts/";
    private String TAG = ImageEditActivity.class.getSimpleName();
    private RelativeLayout drawView;
    private RelativeLayout bigDrawView;
    private ImageView imageDraw;
    private ImageView bigImageDraw;
    private View ll_add_text_view;
    /**
     * Placeholder laid out over the same rectangle as drawView; it is hidden as soon as any
     * sticker or text is added.
     */
    private View willUpdateView;
    private TextView tvShow;
    /**
     * Kept hidden while editing and made visible when export starts.
     */
    private View drawBigView;
    private View ll_add_view;
    private PopBubbleEditView popBubbleEditView;
    private View show_typeface;

    private LoadingDialog mLoadingDialog;

    /**
     * Every sticker and text on the canvas, in add order (onTop moves a text to the end). Export
     * walks this list, and its indices are the keys of matrices and the order of the saved view
     * entries.
     */
    private ArrayList<BaseImageView> mViews = new ArrayList<>();
    /**
     * Maps a view's index in mViews to a copy of its on-screen matrix. The copy is taken during
     * the bigSize round before any enlargement. setTextForPrint and setMap read it back, so the
     * indices must not change between those steps.
     */
    private HashMap<Integer, Matrix> matrices = new HashMap<>();
    private EditText editText;
    private ArrayList<Integer> colors = new ArrayList<Integer>();
    private ArrayList<Typeface> typefaces = new ArrayList<Typeface>();
    private ArrayList<String> typefaceTexts = new ArrayList<String>();
    private boolean hasSelectStickerView = false;        //是否有选中贴图View
    private boolean isClone = false;
    /**
     * Runs the delayed restore and the timed export steps on the main thread; export replaces it
     * with a new Handler before posting.
     */
    private Handler handler = new Handler();
    /**
     * Index into colors of the highlighted swatch. lastSelectNor reads it to pick the old swatch's
     * "_nor" drawable, so it is updated only after that reset.
     */
    private int lastSelectColorIndex;
    /**
     * Index into typefaces of the highlighted font cell; new texts take this index and the one
     * from lastSelectColorIndex.
     */
    private int lastSelectFontIndex;
    private String CACHE_CROP_IMG;
    private String CACHE_PRINT_IMG;
    private View lastSelectView;
    private RelativeLayout lastSelectViewBox;
    /**
     * Colour given to new texts. It starts black and becomes colors.get(i) once a swatch is picked
     * or restored.
     */
    private int selectColor = Color.BLACK;
    /**
     * Size of drawViewBox captured when export starts, before the views move; both enlargement
     * rounds multiply it.
     */
    private int measuredHeight;
    private int measuredWidth;
    /**
     * Canvas offset inside the product image, read from the location JSON and converted to screen
     * pixels in initData.
     */
    private float marginLeft;
    private float marginTop;
    /**
     * Ratio of the largest size table width (×40) to the on-screen canvas width. The default 4 is
     * replaced in initData.
     */
    private float bigSize = 4;
    private float printSize;
    /**
     * Selected sticker. addStickerView refuses to add while this is non-null, and setCurrentEdit
     * for a text does not clear it.
     */
    private StickerView mCurrentView;
    /**
     * Text that the EditText writes into while isEditText is true.
     */
    private BubbleTextView mCurrentEditTextView;
    private TitleBar titleBar;
    /**
     * Font for new texts; it defaults to the first asset, matching font index 0.
     */
    private Typeface selectTypeface = null;

    private String app_show_maximum_15MB;
    private String sure_delete_picture;
    private String sure_delete_text;
    private String app_delete;
    private String app_cancel;
    private String app_custom_dpi;
    private String app_custom_empty_toast;
    private String image;
    private String aspect_ratio;
    private String location;
    private Bundle launchOptions;
    private String sizeId;
    private String colorId;
    private String size;
    private String styleId;
    private String color;
    public String goodsId;
    public String goods_number;
    private String recId;
    private String json;
    private String extra_data;
    public static final String INTENT_FROM_IMAGE_EDIT = "intent_from_image_edit";
    /**
     * Gates the TextWatcher. While true, each change in editText is copied into
     * mCurrentEditTextView.
     */
    private boolean isEditText;
    /**
     * Ensures the saved JSON is restored only on the first onResume and not on later resumes.
     */
    private boolean firstInit = false;
    /**
     * Product fields shared by the customise-page and add-to-bag events. The add-to-bag click
     * event sends the same map again.
     */
    private Map<Object, Object> data;
    private static final int CODE_GET_IMAGE_FROM_PHONE = 302;

    /**
     * Builds the screen. init must run first, because initBigView and initData use the views and
     * option strings it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        init();
        initBigView();
        // Set after init registers the layout listener. The listener first runs on the first
        // layout pass, which comes after onCreate, so it already sees this height.
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // While the keyboard is up, the text panel sits 28dp above it; when it closes, the panel
        // returns to 64dp from the bottom.
        setOnKeyBoardStatusChangeListener(new OnKeyBoardStatusChangeListener() {
            @Override
            public void OnKeyBoardPop(int popHeight) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_add_text_view.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, popHeight + CommonUtil.dp2px(28));
                ll_add_text_view.setLayoutParams(layoutParams);
            }

            @Override
            public void OnKeyBoardClose(int closeHeight) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_add_text_view.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, CommonUtil.dp2px(64));
                ll_add_text_view.setLayoutParams(layoutParams);
            }
        });
        // Needs aspect_ratio, location and app_custom_dpi from init, and bigImageDraw from
        // initBigView.
        initData();
    }

    /**
     * Parses the aspect-ratio and location JSON and scales every size by one ratio so that the
     * image fills the screen width minus 20dp. It then positions drawView and willUpdateView over
     * the customisable rectangle. Missing keys surface as "null" strings and make parseFloat
     * throw.
     */
    private void initData() {
        HashMap map = JsonUtil.fromJson(aspect_ratio, HashMap.class);
        // sizeTableData is parsed as a JSON list, and only its first row is searched for the
        // largest width.
        ArrayList list = JsonUtil.fromJson(map.get("sizeTableData") + "", ArrayList.class);
        getBiggerSizeFromMap((Map) list.get(0));
        imgWidth = Float.parseFloat(map.get("imgWidth") + "");
        imgHeight = Float.parseFloat(map.get("imgHeight") + "");
        customWidth = Float.parseFloat(map.get("customWidth") + "");
        customHeight = Float.parseFloat(map.get("customHeight") + "");
        HashMap locationMap = JsonUtil.fromJson(location, HashMap.class);
        marginLeft = Float.parseFloat(locationMap.get("x") + "");
        marginTop = Float.parseFloat(locationMap.get("y") + "");

        int screenWidth = SystemUtil.getScreenWidth(this) - CommonUtil.dp2px(20);
        // Image width in source units per screen pixel. With imgWidth 2000 and a screenWidth of
        // 1000, the ratio is 2, so a customWidth of 600 becomes 300 on screen.
        float ratio = imgWidth / screenWidth;

        customWidth /= ratio;
        customHeight /= ratio;
        imgWidth /= ratio;
        imgHeight /= ratio;
        marginLeft /= ratio;
        marginTop /= ratio;
        // With a largest width of 50 this gives 2000, and with the 300px canvas from the ratio
        // example bigSize becomes 2000 / 300 ≈ 6.67.
        biggerWidth *= 40;
        bigSize = biggerWidth / customWidth;
        // bigSize / 40 undoes the ×40 above, so printSize is (largest table width ÷ on-screen
        // customWidth) × 0.3937 × dpi. With bigSize 2 and app_custom_dpi "300": 2 / 40 × 0.3937 ×
        // 300 ≈ 5.91. app_custom_dpi must parse as a float; a missing value becomes "null" and
        // parseFloat throws.
        printSize = bigSize / 40 * 0.3937f * Float.parseFloat(app_custom_dpi + "");

        RelativeLayout.LayoutParams drawViewParams = (RelativeLayout.LayoutParams) drawView.getLayoutParams();
        // drawView sits 10dp further left than willUpdateView. The export round repeats the same
        // 10dp offset when it scales this margin.
        drawViewParams.leftMargin = (int) (marginLeft - CommonUtil.dp2px(10));
        drawViewParams.topMargin = (int) (marginTop);
        drawViewParams.width = (int) (customWidth);
        drawViewParams.height = (int) (customHeight);

        RelativeLayout.LayoutParams updateViewParams = (RelativeLayout.LayoutParams) willUpdateView.getLayoutParams();
        updateViewParams.leftMargin = (int) (marginLeft);
        updateViewParams.topMargin = (int) (marginTop);
        updateViewParams.width = (int) (customWidth);
        updateViewParams.height = (int) (customHeight);

        drawView.setLayoutParams(drawViewParams);
        willUpdateView.setLayoutParams(updateViewParams);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageDraw.getLayoutParams();
        layoutParams.width = screenWidth;

        // Keeps the image's aspect ratio: a 2000×3000 source on a 1000px width gets a height of
        // 1500.
        layoutParams.height = (int) (screenWidth * imgHeight / imgWidth);
        imageDraw.setLayoutParams(layoutParams);
        ImageUtil.setImageUrl(imageDraw, image);
        ImageUtil.setImageUrl(bigImageDraw, image);
    }

    private float imgWidth;
    private float imgHeight;
    private float customWidth;
    private float customHeight;

    /**
     * Largest width seen by getBiggerSizeFromMap. It starts at 0 and is never reset, so it only
     * grows.
     */
    private float biggerWidth = 0;

    /**
     * Scans each value of one size table row, each of which must be a map with a "width", and
     * keeps the largest width in biggerWidth. An empty row leaves biggerWidth at 0, and bigSize
     * and printSize then become 0.
     */
    private void getBiggerSizeFromMap(Map map) {
        Set<Map.Entry> entries = map.entrySet();
        Iterator<Map.Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            Map sizeMap = (Map) entry.getValue();
            float width = Float.parseFloat(sizeMap.get("width") + "");
            if (width > biggerWidth) {
                biggerWidth = width;
            }
        }
    }

    /**
     * Reloads the product image into both image views on every resume, and schedules the one-time
     * restore of saved stickers and texts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
        // The restore runs a second after resume. The views it creates read drawViewBox's measured
        // size, which stays zero until a layout pass has run.
        handler.postDelayed(() -> runOnUiThread(() -> {
            if (!firstInit) {
                firstInit = true;
                setJson(json);
            }
        }), 1000);
        bigImageDraw = findViewById(R.id.image_big_draw);
        imageDraw = findViewById(R.id.image_draw);

        ImageUtil.setImageUrl(imageDraw, image);
        ImageUtil.setImageUrl(bigImageDraw, image);
    }

    /**
     * Finds the enlarged canvas that the export rounds resize and capture; it is hidden from the
     * user until export.
     */
    private void initBigView() {
        bigDrawView = findViewById(R.id.bigDrawView);
        bigDrawViewBox = findViewById(R.id.rl_big_draw_view_box);
        bigImageDraw = findViewById(R.id.image_big_draw);
    }

    @Override
    public void onDestroy() {
        // Unregisters the keyboard listener that init added, so the destroyed activity is not
        // called on later layouts.
        super.onDestroy();
        findViewById(android.R.id.content).getViewTreeObserver()
                .removeOnGlobalLayoutListener(onGlobalLayoutListener);
        // init reads these static options, so they are cleared only when the screen is finishing;
        // an instance recreated after this one (a rotation) reads them again.
        if (isFinishing()) {
            RNActivity.IMAGE_EDIT_LAUNCH_OPTIONS = null;
        }
    }

    private RelativeLayout drawViewBox;
    private RelativeLayout bigDrawViewBox;
    private int screenHeight;
    /**
     * Height of the window covered by the keyboard at the last layout; 0 means no keyboard. The
     * delete and editing callbacks use a non-zero value to decide whether to hide the keyboard.
     */
    private int blankHeight = 0;

    private OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener;

    /**
     * Infers the keyboard state from the visible window frame on each global layout, because the
     * activity gets no direct keyboard events.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //判断窗口可见区域大小
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Height of the screen hidden below the visible frame. For example, a 2400px screen
            // with a visible bottom of 1600 gives 800.
            int blanks = screenHeight - rect.bottom;
            if (blanks != blankHeight) {
                //遮挡高度变大则键盘弹出，变小则键盘收起
                if (blanks > blankHeight) {
                    if (onKeyBoardStatusChangeListener != null) {
                        onKeyBoardStatusChangeListener.OnKeyBoardPop(blanks);
                    }
                } else {
                    if (onKeyBoardStatusChangeListener != null) {
                        // On close it reports the previous covered height, not the new one, which
                        // is usually 0.
                        onKeyBoardStatusChangeListener.OnKeyBoardClose(blankHeight);
                    }
                }
            }
            // Stored on every pass, even when unchanged, so the next comparison uses the latest
            // height.
            blankHeight = blanks;
        }
    };


    /**
     * Reads all labels and parameters from the static launch bundle, wires the buttons and the
     * EditText, sends the view events and fills the colour and font lists. It throws if
     * IMAGE_EDIT_LAUNCH_OPTIONS was not set before launch.
     */
    @SuppressLint("ResourceType")
    public void init() {
        findViewById(android.R.id.content).getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);

        titleBar = findViewById(R.id.titleBar);
        drawBigView = findViewById(R.id.drawBigView);
        tvShow = findViewById(R.id.tv_custom_show);
        willUpdateView = findViewById(R.id.image_will_update_view);
        ll_add_view = findViewById(R.id.ll_add_view);
        ll_add_text_view = findViewById(R.id.ll_add_text_view);

        // The options come from a static field rather than the Intent. onDestroy clears it only
        // when the activity finishes.
        launchOptions = RNActivity.IMAGE_EDIT_LAUNCH_OPTIONS;

        String app_custom_goods_show = launchOptions.getString("app_custom_goods_show");
        String app_shopping_bag = launchOptions.getString("app_shopping_bag");
        String app_add_to_bag = launchOptions.getString("app_add_to_bag");
        String app_custom_upload = launchOptions.getString("app_custom_upload");
        String app_word = launchOptions.getString("app_word");
        String app_picture = launchOptions.getString("app_picture");
        String app_custom_update = launchOptions.getString("app_custom_update");

        app_show_maximum_15MB = launchOptions.getString("app_show_maximum_15MB");
        sure_delete_text = launchOptions.getString("sure_delete_text");
        sure_delete_picture = launchOptions.getString("sure_delete_picture");
        app_delete = launchOptions.getString("app_delete");
        app_cancel = launchOptions.getString("app_cancel");

        image = launchOptions.getString("image");
        aspect_ratio = launchOptions.getString("aspect_ratio");
        location = launchOptions.getString("location");
        app_custom_dpi = launchOptions.getString("app_custom_dpi");
        app_custom_empty_toast = launchOptions.getString("app_custom_empty_toast");

        // Concatenating with "" turns a missing key into the string "null". The recId check below
        // and the later JSON output keep that string as it is.
        goodsId = launchOptions.get("goodsId") + "";
        goods_number = launchOptions.get("goods_number") + "";
        sizeId = launchOptions.get("sizeId") + "";
        colorId = launchOptions.get("colorId") + "";
        recId = launchOptions.get("recId") + "";
        json = launchOptions.getString("customize_data");
        extra_data = launchOptions.getString("extra_data");
        color = launchOptions.get("color") + "";
        size = launchOptions.get("size") + "";
        styleId = launchOptions.get("styleId") + "";
        data = new HashMap<>();

        // Three view events are sent on every init: a page view, a customise-page view and an
        // add-to-bag view. The last two carry the product fields in data.
        Map pageViewEvent = new HashMap();
        pageViewEvent.put("type", "pageview");
        RNEventManager.sendEvent("NotificationDidPushViewEvent", pageViewEvent);

        Map customizePageViewEvent = new HashMap();
        customizePageViewEvent.put("type", "other");
        customizePageViewEvent.put("ec", "customizepage");
        customizePageViewEvent.put("el", "customizepage");
        customizePageViewEvent.put("ea", "view");

        data.put("color", color);
        data.put("size", size);
        data.put("styleId", styleId);
        data.put("goodsId", goodsId);
        customizePageViewEvent.put("data", data);

        RNEventManager.sendEvent("NotificationDidPushViewEvent", customizePageViewEvent);

        Map addToBagViewEvent = new HashMap();
        addToBagViewEvent.put("type", "other");
        addToBagViewEvent.put("ec", "addToBag");
        addToBagViewEvent.put("el", "addUp");
        addToBagViewEvent.put("ea", "view");
        addToBagViewEvent.put("data", data);
        RNEventManager.sendEvent("NotificationDidPushViewEvent", addToBagViewEvent);

        tvShow.setText(app_custom_goods_show);
        titleBar.setTitle(app_shopping_bag)
                .setBackOnClickListener(v -> finish());
        TextView tvBottom = findViewById(R.id.tv_bottom);

        tvBottom.setText(app_add_to_bag);
        // A real recId means the design already exists, so the button shows the update label
        // instead of add-to-bag.
        if (recId != null && !TextUtils.equals(recId, "null") && !TextUtils.equals(recId, "")) {
            tvBottom.setText(app_custom_update);
        }

        tvBottom.getPaint().setFakeBoldText(true);
        tvBottom.setTypeface(null,Typeface.BOLD);

        TextView tvUpload = findViewById(R.id.tv_upload);
        TextView tvWord = findViewById(R.id.tv_word);
        TextView tvPicture = findViewById(R.id.tv_picture);

        tvWord.setText(app_word);
        tvPicture.setText(app_picture);
        tvUpload.setText(app_custom_upload);

        findViewById(R.id.addImage).setOnClickListener(this);
        findViewById(R.id.changeText).setOnClickListener(this);
        findViewById(R.id.addText).setOnClickListener(this);
        tvBottom.setOnClickListener(this);
        findViewById(R.id.sureAddText).setOnClickListener(this);
        findViewById(R.id.show_typeface).setOnClickListener(this);
        show_typeface = findViewById(R.id.show_typeface);

        drawView = findViewById(R.id.drawView);
        drawViewBox = findViewById(R.id.rl_draw_view_box);
        imageDraw = findViewById(R.id.image_draw);
        editText = findViewById(R.id.edit_text);
        // Live-mirrors typing into the selected text view. Code that calls editText.setText on its
        // own first clears isEditText or switches mCurrentEditTextView, so the change does not
        // land on the wrong bubble.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isEditText) {
                    mCurrentEditTextView.setText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Twelve swatch colours. Index i pairs with the drawables selector_color_arr_(i+1) and
        // selector_color_arr_(i+1)_nor, which must exist for 1 to 12.
        colors.add(getResources().getColor(R.color.arr_color_1));
        colors.add(getResources().getColor(R.color.arr_color_2));
        colors.add(getResources().getColor(R.color.arr_color_3));
        colors.add(getResources().getColor(R.color.arr_color_4));
        colors.add(getResources().getColor(R.color.arr_color_5));
        colors.add(getResources().getColor(R.color.arr_color_6));
        colors.add(getResources().getColor(R.color.arr_color_7));
        colors.add(getResources().getColor(R.color.arr_color_8));
        colors.add(getResources().getColor(R.color.arr_color_9));
        colors.add(getResources().getColor(R.color.arr_color_10));
        colors.add(getResources().getColor(R.color.arr_color_11));
        colors.add(getResources().getColor(R.color.arr_color_12));

        // Matches the cell at index 0, which initTypefaceView preselects, and lastSelectFontIndex,
        // which defaults to 0.
        selectTypeface = Typeface.createFromAsset(getAssets(), "fonts/Ancient_mediume.TTF");

        // typefaces and typefaceTexts are parallel lists: index i gives font cell i its font and
        // its sample label. Each of the nine cells shows the same label.
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Ancient_mediume.TTF"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Blessed_Personal_use.TTF"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Carnevalee_Freks_show.TTF"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Deathe_Maach_Ncv.TTF"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Networkfreeversion.TTF"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Texate_bold_Personal_use.OTF"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Black.ttf"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-BlackItalic.ttf"));
        typefaceTexts.add("BLUSH MARK");
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Medium.ttf"));
        typefaceTexts.add("BLUSH MARK");

        initColorView();
        initTypefaceView();
    }

    // 根据保存的json恢复贴图和文字
    private void setJson(String json) {
        // Restores views from JSON made by setMap, and only when "device" is "Android". Each
        // "view" entry is itself a JSON string that holds a nine-value matrix plus either a
        // picture "path" or the text fields.
        ImageView viewBack = findViewById(R.id.image_back);
        if (json == null || TextUtils.isEmpty(json)) {
            return;
        }
        HashMap infoMap = JsonUtil.fromJson(json, HashMap.class);

        String device = (String) infoMap.get("device");
        if (!device.equals("Android")) {
            return;
        }

        String viewStr = (String) infoMap.get("view");

        ArrayList list = JsonUtil.fromJson(viewStr, ArrayList.class);
        for (int i = 0; i < list.size(); i++) {
            String str = (String) list.get(i);
            HashMap map = JsonUtil.fromJson(str, HashMap.class);
            String matrixStr = (String) map.get("matrix");
            float[] values = new float[9];
            // The matrix string has the Arrays.toString form written by setMap, for example "[1.0,
            // 0.0, 40.0, ...]", which parses as a JSON number list. More than nine values would
            // overflow the array.
            ArrayList matrixList = JsonUtil.fromJson(matrixStr, ArrayList.class);
            for (int j = 0; j < matrixList.size(); j++) {
                String matrixTemp = matrixList.get(j) + "";
                float matrixfloat = Float.parseFloat(matrixTemp);
                values[j] = matrixfloat;
            }
            final Matrix matrix = new Matrix();
            matrix.setValues(values);
            String imgPath = (String) map.get("path");
            // The bitmap is loaded on a worker thread. The sticker is added back on the UI thread,
            // where addStickerView returns null if a sticker is already selected.
            if (imgPath != null) {
                new Thread(() -> {
                    final Bitmap bitmap = ImageUtil.getImageBitmap(imgPath);
                    runOnUiThread(() -> {
                        addStickerView(imgPath, bitmap).setMatrix(matrix);
                    });
                }).start();

            }

            if (map.get("text") != null) {

                LinearLayout typefaceLayout = findViewById(R.id.select_typeface_box);
                LinearLayout colorLayout = findViewById(R.id.colorView);

                // setMap stores these indices as strings, so they are parsed back here and used as
                // child positions in the font and colour rows.
                int selectColorIndex = Integer.parseInt((String) map.get("selectColorIndex"));
                int selectFontIndex = Integer.parseInt((String) map.get("selectFontIndex"));

                BubbleTextView bubbleTextView = addBubble((String) map.get("text"), selectColorIndex, selectFontIndex);
                bubbleTextView.setMatrix(matrix);

                // Child index equals font or colour index only because each row starts with one
                // child and the init methods append the rest in order.
                View lastFontSelectView = typefaceLayout.getChildAt(selectFontIndex);
                View lastColorSelectView = colorLayout.getChildAt(selectColorIndex);

                //设置左下角的字体
                selectFont(lastFontSelectView, selectFontIndex);
                // Selecting the stored font and colour sets selectTypeface and selectColor, which
                // are then given to the bubble. As a result, the pickers end on the last restored
                // text's choice.
                selectColor(lastColorSelectView, selectColorIndex);

                bubbleTextView.setTypeFace(selectTypeface);
                bubbleTextView.setFontColor(selectColor);

                bubbleTextView.bringToFront();
                bubbleTextView.getStrings();

            }
        }
    }

    /**
     * Uses the row's single layout cell as a template: it configures that cell for font 0 and
     * appends one cell per remaining font, copying its size and right margin. Each appended cell
     * carries its index as a tag, which the click handler reads.
     */
    private void initTypefaceView() {

        LinearLayout layout = findViewById(R.id.select_typeface_box);
        RelativeLayout firstCell = (RelativeLayout) layout.getChildAt(0);
        firstCell.setId(R.id.selected);
        lastSelectViewBox = firstCell;

        TextView tv = (TextView) firstCell.getChildAt(0);
        tv.setText(typefaceTexts.get(0));
        tv.setTypeface(typefaces.get(0));
        // Clicking a cell changes the selected text's font and stored index only when one exists;
        // otherwise it just sets the font for the next text.
        firstCell.setOnClickListener(v -> {
            selectFont(v, 0);
            lastSelectViewBox = (RelativeLayout) v;
            if (mCurrentEditTextView != null) {
                mCurrentEditTextView.setSelectFontIndex(lastSelectFontIndex);
                mCurrentEditTextView.setTypeFace(selectTypeface);
            }
        });
        LinearLayout.LayoutParams firstParams
                = (LinearLayout.LayoutParams) firstCell.getLayoutParams();
        for (int i = 0; i < typefaces.size(); i++) {
            if (i != 0) {
                RelativeLayout view = new RelativeLayout(this);
                view.setBackgroundResource(R.drawable.select_typeface_nor);
                view.setTag(i);
                view.setOnClickListener(v -> {
                    int index = (int) v.getTag();
                    selectFont(v, index);
                    if (mCurrentEditTextView != null) {
                        mCurrentEditTextView.setSelectFontIndex(lastSelectFontIndex);
                        mCurrentEditTextView.setTypeFace(selectTypeface);
                    }
                });
                // Cells get ids from consecutive values after R.id.selected; click handling uses
                // the tag, not the id.
                view.setId(R.id.selected + 1 + i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.width = firstParams.width;
                params.height = firstParams.height;
                params.rightMargin = firstParams.rightMargin;
                view.setLayoutParams(params);
                view.setClipChildren(false);
                TextView textView = new TextView(this);
                textView.setText(typefaceTexts.get(i));
                textView.setTypeface(typefaces.get(i));
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.green2));
                textView.setTextSize(15);
                textView.setLayoutParams(textParams);
                layout.addView(view);
                view.addView(textView);
            }
        }
    }

    /**
     * Makes font i current. The old cell's highlight is reset before lastSelectViewBox moves to v.
     * v must be a RelativeLayout whose first child is the label TextView.
     */
    private void selectFont(View v, int i) {
        selectTypeface = typefaces.get(i);
        lastSelectBoxNor();
        lastSelectFontIndex = i;
        v.setBackgroundResource(R.drawable.select_typeface);
        RelativeLayout box = (RelativeLayout) v;
        TextView label = (TextView) box.getChildAt(0);
        label.setTextColor(getResources().getColor(R.color.white));
        lastSelectViewBox = box;

    }

    /**
     * Returns the previously highlighted font cell to the unselected background and green label.
     */
    private void lastSelectBoxNor() {
        if (lastSelectViewBox != null) {

            TextView label = (TextView) lastSelectViewBox.getChildAt(0);
            label.setTextColor(getResources().getColor(R.color.green2));
            lastSelectViewBox.setBackgroundResource(R.drawable.select_typeface_nor);

        }
    }

    /**
     * Builds the swatch row the same way as the font row: the layout's first child is colour 0,
     * and cells 1 to 11 are appended with copied size and margin. Swatches recolour the selected
     * text only while isEditText is true.
     */
    private void initColorView() {
        LinearLayout layout = findViewById(R.id.colorView);
        View view = layout.getChildAt(0);
        view.setId(R.id.column);
        lastSelectView = view;
        view.setOnClickListener(v -> {
            selectColor = colors.get(0);
            lastSelectNor();

            lastSelectColorIndex = 0;
            v.setBackgroundResource(R.drawable.selector_color_arr_1);
            lastSelectView = v;

            if(isEditText) {
                //支持修改颜色
                mCurrentEditTextView.setSelectColorIndex(lastSelectColorIndex);
                mCurrentEditTextView.setFontColor(selectColor);
            }
        });
        LinearLayout.LayoutParams firstParams
                = (LinearLayout.LayoutParams) view.getLayoutParams();
        for (int i = 0; i < colors.size(); i++) {
            if (i != 0) {
                // CPResourceUtil looks the drawable up by name, so the name must match an existing
                // resource such as selector_color_arr_3_nor for index 2.
                int drawable = CPResourceUtil.getDrawableId(this, "selector_color_arr_" + (i + 1) + "_nor");
                View cell = new View(this);
                cell.setBackgroundResource(drawable);
                cell.setTag(i);
                cell.setId(i + R.id.column);
                cell.setOnClickListener(v -> {
                    int index = (int) v.getTag();
                    selectColor(v, index);
                    if(isEditText) {
                        //支持修改颜色
                        mCurrentEditTextView.setSelectColorIndex(lastSelectColorIndex);
                        mCurrentEditTextView.setFontColor(selectColor);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.width = firstParams.width;
                params.height = firstParams.height;
                params.rightMargin = firstParams.rightMargin;
                cell.setLayoutParams(params);
                layout.addView(cell);
            }
        }
    }

    /**
     * Makes swatch i current. lastSelectNor still sees the old index when it resets the old view,
     * and only then is the index replaced.
     */
    private void selectColor(View v, int i) {
        selectColor = colors.get(i);
        lastSelectNor();
        int drawable = CPResourceUtil.getDrawableId(this, "selector_color_arr_" + (i + 1));
        v.setBackgroundResource(drawable);
        lastSelectColorIndex = i;
        lastSelectView = v;

    }

    /**
     * Uses the current lastSelectColorIndex, which must still belong to lastSelectView at call
     * time, to choose that swatch's unselected drawable.
     */
    private void lastSelectNor() {
        if (lastSelectView != null) {
            int drawableNor = CPResourceUtil.getDrawableId(this,
                    "selector_color_arr_" + (lastSelectColorIndex + 1) + "_nor");
            lastSelectView.setBackgroundResource(drawableNor);
        }
    }

    /**
     * Dispatches the panel buttons: open the image picker, add a blank text and start typing,
     * toggle the font panel, confirm text entry, or validate and start the two-round export.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addImage:
                Map pictureClickEvent = new HashMap();
                pictureClickEvent.put("type", "other");
                pictureClickEvent.put("ec", "picture");
                pictureClickEvent.put("el", "picture");
                pictureClickEvent.put("ea", "click");
                RNEventManager.sendEvent("NotificationDidPushViewEvent", pictureClickEvent);

                ImageUtil.openLocalImage(this, null, CODE_GET_IMAGE_FROM_PHONE);

                break;
            case R.id.addText:

                Map wordClickEvent = new HashMap();
                wordClickEvent.put("type", "other");
                wordClickEvent.put("ec", "word");
                wordClickEvent.put("el", "word");
                wordClickEvent.put("ea", "click");
                RNEventManager.sendEvent("NotificationDidPushViewEvent", wordClickEvent);

                // isEditText stays false while the field is cleared, so the empty string is not
                // written into the previously edited text. After addBubble makes the new bubble
                // current, it turns true so typing fills the new bubble.
                isEditText = false;
                editText.setText("");
                addBubble("", lastSelectColorIndex, lastSelectFontIndex);
                ll_add_view.setVisibility(View.GONE);
                show_typeface.setVisibility(View.VISIBLE);
                ll_add_text_view.setVisibility(View.VISIBLE);
                isEditText = true;
                editText.setFocusable(true);
                editText.requestFocus();

                break;
            case R.id.changeText:
                if (show_typeface.getVisibility() == View.VISIBLE) {
                    show_typeface.setVisibility(View.GONE);
                } else {
                    show_typeface.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.sureAddText:
                ll_add_view.setVisibility(View.VISIBLE);
                ll_add_text_view.setVisibility(View.GONE);
                show_typeface.setVisibility(View.VISIBLE);
                // When a bubble is being edited live, confirming only closes the keyboard. A new
                // bubble from the field's text is added only when live editing was already off.
                if(isEditText){
                    isEditText = false;
                    SystemUtil.hideKeyboard(this, editText);
                    return;
                }
                addBubble(editText.getText().toString(), lastSelectColorIndex, lastSelectFontIndex);
                SystemUtil.hideKeyboard(this, editText);

                break;
            case R.id.tv_bottom:

                //存在贴图或文字都可以加入购物车
                if (mViews.size() == 0) {
                    ToastUtil.showCenter(this, app_custom_empty_toast);

                    Map addToBagErrorEvent = new HashMap();
                    addToBagErrorEvent.put("type", "other");
                    addToBagErrorEvent.put("ec", "addToBag");
                    addToBagErrorEvent.put("el", "errorUP");
                    addToBagErrorEvent.put("ea", "click");

                    Map errorData = new HashMap();
                    errorData.put("addBagError",app_custom_empty_toast);
                    addToBagErrorEvent.put("data", errorData);

                    RNEventManager.sendEvent("NotificationDidPushViewEvent", addToBagErrorEvent);

                    return;
                }
                //存在非空文字或贴图时才能生成图片
                boolean allPoint = true;
                // Export goes ahead only if there is at least one sticker or one text that is not
                // empty. For example, a single empty text and no stickers leaves allPoint true and
                // is rejected.
                for (BaseImageView baseImageView : mViews) {
                    if (baseImageView instanceof BubbleTextView) {
                        if (!TextUtils.isEmpty(((BubbleTextView) baseImageView).getText())) {
                            allPoint = false;
                            break;
                        }
                    }
                    if (baseImageView instanceof StickerView) {
                        allPoint = false;
                        break;
                    }
                }
                if (allPoint) {

                    ToastUtil.showCenter(this, app_custom_empty_toast);

                    Map addToBagErrorEvent = new HashMap();
                    addToBagErrorEvent.put("type", "other");
                    addToBagErrorEvent.put("ec", "addToBag");
                    addToBagErrorEvent.put("el", "errorUP");
                    addToBagErrorEvent.put("ea", "click");

                    Map errorData = new HashMap();
                    errorData.put("addBagError",app_custom_empty_toast);
                    addToBagErrorEvent.put("data", errorData);

                    RNEventManager.sendEvent("NotificationDidPushViewEvent", addToBagErrorEvent);

                    return;
                }

                Map addToBagClickEvent = new HashMap();
                addToBagClickEvent.put("type", "other");
                addToBagClickEvent.put("ec", "addToBag");
                addToBagClickEvent.put("el", "addUp");
                addToBagClickEvent.put("ea", "click");
                addToBagClickEvent.put("data", data);
                RNEventManager.sendEvent("NotificationDidPushViewEvent", addToBagClickEvent);

                // The dialog can be dismissed with back, but nothing removes the posted export
                // steps, so they still run and finish the activity.
                mLoadingDialog = DialogUtil.getLoadingDialog(this);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.show();

                // Export runs as two rounds of resize-then-capture, with fixed delays for layout.
                // It resizes to bigSize (500 ms), moves the views and captures a JPEG (1000 ms),
                // resizes to printSize (500 ms), rescales the views and captures a PNG (1000 ms),
                // and then returns the result.
                drawBigView.setVisibility(View.VISIBLE);
                // Recorded now, before the views leave drawViewBox. savePicToCache reuses these
                // sizes with printSize.
                measuredHeight = drawViewBox.getMeasuredHeight();
                measuredWidth = drawViewBox.getMeasuredWidth();
                //其他大图尺寸
                ViewGroup.LayoutParams boxParams = bigDrawViewBox.getLayoutParams();
                // For example, a 900×1200 box with bigSize 4 becomes 3600×4800, and the 10/40/10dp
                // padding becomes 40/160/40dp.
                boxParams.height = (int) (measuredHeight * bigSize);
                boxParams.width = (int) (measuredWidth * bigSize);
                bigDrawViewBox.setPadding(DisplayUtil.dipToPx((int) (10 * bigSize)),
                        DisplayUtil.dipToPx((int) (40 * bigSize)),
                        DisplayUtil.dipToPx((int) (10 * bigSize)),
                        0);
                bigDrawViewBox.setLayoutParams(boxParams);
                //画板尺寸
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bigDrawView.getLayoutParams();
                // The big canvas repeats the on-screen layout at bigSize. Padding, margins and
                // sizes are all scaled by the same factor, including the 10dp left offset from
                // initData.
                layoutParams.topMargin = (int) (marginTop * bigSize);
                layoutParams.leftMargin = (int) ((marginLeft - CommonUtil.dp2px(10)) * bigSize);
                layoutParams.width = (int) (customWidth * bigSize);
                layoutParams.height = (int) (customHeight * bigSize);
                bigDrawView.setLayoutParams(layoutParams);
                //图像尺寸
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) bigImageDraw.getLayoutParams();
                imageParams.width = (int) (imgWidth * bigSize);
                imageParams.height = (int) (imgHeight * bigSize);
                bigImageDraw.setLayoutParams(imageParams);
                // A fresh Handler on the main thread. The following steps each post the next one
                // through it.
                handler = new Handler();
                handler.postDelayed(() -> {
                    updatePicToBigView();
                }, 500);


                break;
        }
    }

    /**
     * First export step after the 500ms wait for the enlarged layout. Moving stickers before texts
     * puts every text above every sticker in bigDrawViewBox. The transparent scroll background is
     * set before the capture scheduled a second later.
     */
    private void updatePicToBigView() {
        for (int i = 0; i < mViews.size(); i++) {
            BaseImageView baseImageView = mViews.get(i);
            if (baseImageView instanceof StickerView) {
                setImage((StickerView) baseImageView, i);
            }
        }
        for (int i = 0; i < mViews.size(); i++) {
            BaseImageView baseImageView = mViews.get(i);
            if (baseImageView instanceof BubbleTextView) {
                setText((BubbleTextView) baseImageView, i);
            }
        }
        findViewById(R.id.scrollView).setBackgroundColor(CommonUtil.getColor(R.color.transparent));
        handler.postDelayed(this::savePicToCache, 1000);
    }

    /**
     * Moves a sticker from the edit canvas to the enlarged box and records its unscaled matrix
     * under its mViews index. postScale multiplies both scale and translation, so a 100px offset
     * becomes 100 × bigSize.
     */
    private void setImage(StickerView stickerView, int position) {
        stickerView.setInEdit(false);
        drawViewBox.removeView(stickerView);
        bigDrawViewBox.addView(stickerView);
        stickerView.setBigView(true);
        stickerView.setBigSize(bigSize);

        int width = bigDrawViewBox.getMeasuredWidth();
        int height = bigDrawViewBox.getMeasuredHeight();

        stickerView.setParentSize(width, height);
        stickerView.setDrawView(bigDrawView);
        Matrix matrix = stickerView.getMatrix();
        float values[] = new float[9];
        matrix.getValues(values);
        Matrix savedMatrix = new Matrix();
        savedMatrix.setValues(values);
        matrices.put(position, savedMatrix);
        //添加大尺寸
        matrix.postScale(bigSize, bigSize);
        stickerView.setMatrix(matrix);
    }

    /**
     * Second-round scaling. The sticker already carries bigSize, so multiplying by printSize /
     * bigSize gives a net printSize. With bigSize 4 and printSize 6, a scale of 1.5 becomes 6 and
     * then 9, which is 1.5 × 6.
     */
    private void setImageForPrint(StickerView stickerView, int position) {
        stickerView.setInEdit(false);
        stickerView.setBigView(true);
        stickerView.setBigSize(printSize);

        int width = bigDrawViewBox.getMeasuredWidth();
        int height = bigDrawViewBox.getMeasuredHeight();

        stickerView.setParentSize(width, height);
        stickerView.setDrawView(bigDrawView);
        Matrix matrix = stickerView.getMatrix();
        float values[] = new float[9];
        matrix.getValues(values);
        Matrix matrixTemp = new Matrix();
        matrixTemp.setValues(values);
        //添加大尺寸


        matrix.postScale(printSize / bigSize, printSize / bigSize);
        stickerView.setMatrix(matrix);
    }

    /**
     * Second-round placement of a text, which stays in bigDrawViewBox. It must run after setText
     * has stored its matrix for the same position.
     */
    private void setTextForPrint(BubbleTextView baseImageView, int position) {
        baseImageView.setInEdit(false);
        baseImageView.setBigView(true);
        baseImageView.setBigSize(printSize);

        int width = bigDrawViewBox.getMeasuredWidth();
        int height = bigDrawViewBox.getMeasuredHeight();
        baseImageView.setParentSize(width, height);
        baseImageView.setDrawView(bigDrawView);
        baseImageView.initBigCanvas();


        // Starts from the saved screen-scale matrix, not the view's current one, so printSize is
        // applied once. After the divide below, only the translation keeps that scale.
        Matrix matrix = matrices.get(position);
        float values[] = new float[9];
        matrix.getValues(values);
        Matrix printMatrix = new Matrix();
        printMatrix.setValues(values);
        //添加大尺寸
        printMatrix.postScale(printSize, printSize);

        float[] scaledValues = new float[9];
        printMatrix.getValues(scaledValues);
        Log.i(TAG, "arrayOfFloat=" + Arrays.toString(scaledValues));
        scaledValues[0] = scaledValues[0] / printSize;
        scaledValues[1] = scaledValues[1] / printSize;
        scaledValues[3] = scaledValues[3] / printSize;
        scaledValues[4] = scaledValues[4] / printSize;
        printMatrix.setValues(scaledValues);
        baseImageView.setMatrix(printMatrix);
        baseImageView.bringToFront();
    }

    /**
     * Moves a text into the enlarged box and records its unscaled matrix. Only the position is
     * enlarged: with scale 1.5, translation (40, 60) and bigSize 4, postScale gives scale 6 and
     * (160, 240), and dividing entries 0, 1, 3 and 4 restores scale 1.5 at (160, 240).
     */
    private void setText(BubbleTextView baseImageView, int position) {
        baseImageView.setInEdit(false);
        drawViewBox.removeView(baseImageView);
        bigDrawViewBox.addView(baseImageView);
        baseImageView.setBigView(true);
        baseImageView.setBigSize(bigSize);

        int width = bigDrawViewBox.getMeasuredWidth();
        int height = bigDrawViewBox.getMeasuredHeight();
        baseImageView.setParentSize(width, height);
        baseImageView.setDrawView(bigDrawView);
        baseImageView.initBigCanvas();


        Matrix matrix = baseImageView.getMatrix();
        float values[] = new float[9];
        matrix.getValues(values);

        Matrix savedMatrix = new Matrix();
        savedMatrix.setValues(values);
        matrices.put(position, savedMatrix);
        //添加大尺寸
        matrix.postScale(bigSize, bigSize);

        float[] scaledValues = new float[9];
        matrix.getValues(scaledValues);
        scaledValues[0] = scaledValues[0] / bigSize;
        scaledValues[1] = scaledValues[1] / bigSize;
        scaledValues[3] = scaledValues[3] / bigSize;
        scaledValues[4] = scaledValues[4] / bigSize;
        matrix.setValues(scaledValues);
        baseImageView.setMatrix(matrix);
        baseImageView.bringToFront();
    }

    /**
     * Runs on the main thread through the handler, and runnable.run() executes at once. It
     * captures the enlarged box at bigImageDraw's size to a timestamped JPEG, then resizes the box
     * for printSize and schedules the print round 500ms later.
     */
    private void savePicToCache() {
        Runnable runnable = () -> {
            int drawWidth = bigImageDraw.getMeasuredWidth();
            int drawHeight = bigImageDraw.getMeasuredHeight();
            Bitmap bitmap = ImageUtil.capture(bigDrawViewBox,
                    drawWidth,
                    drawHeight,
                    0,
                    DisplayUtil.dipToPx((int) (45 * bigSize)),
                    0,
                    0,
                    Bitmap.Config.ARGB_8888);
            CACHE_CROP_IMG = "IMG_Cache" + (new Date()).getTime() + ".jpg";
            File targetFile = FileUtil.createFile(FileUtil.getImagePath(), CACHE_CROP_IMG);
            // Timestamped names rarely collide. An existing file is removed before writing, and a
            // write failure only prints a stack trace, so the flow continues.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Already on the UI thread, so this resize runs immediately after the JPEG is written.
            runOnUiThread(() -> {

                ViewGroup.LayoutParams boxParams = bigDrawViewBox.getLayoutParams();
                // The same stored box size is scaled by printSize instead of bigSize. For example,
                // 900×1200 at printSize 6 gives 5400×7200.
                boxParams.height = (int) (measuredHeight * printSize);
                boxParams.width = (int) (measuredWidth * printSize);
                int leftP = DisplayUtil.dipToPx((int) (10 * printSize));
                int topP = DisplayUtil.dipToPx((int) (40 * printSize));
                int rightP = DisplayUtil.dipToPx((int) (10 * printSize));
                bigDrawViewBox.setPadding(leftP, topP, rightP, 0);
                bigDrawViewBox.setLayoutParams(boxParams);
                //画板尺寸

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bigDrawView.getLayoutParams();
                layoutParams.topMargin = (int) (marginTop * printSize);
                layoutParams.leftMargin = (int) ((marginLeft - DisplayUtil.dipToPx(10)) * printSize);
                layoutParams.width = (int) (customWidth * printSize);
                layoutParams.height = (int) (customHeight * printSize);
                bigDrawView.setLayoutParams(layoutParams);
                //图像尺寸
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) bigImageDraw.getLayoutParams();
                imageParams.width = (int) (imgWidth * printSize);
                imageParams.height = (int) (imgHeight * printSize);
                handler.postDelayed(this::updatePicToPrintView, 500);

            });
        };
        runnable.run();
    }

    /**
     * Re-scales stickers first and then texts for printSize, and captures a second later once
     * layout has caught up.
     */
    private void updatePicToPrintView() {
        for (int i = 0; i < mViews.size(); i++) {
            BaseImageView baseImageView = mViews.get(i);
            if (baseImageView instanceof StickerView) {
                setImageForPrint((StickerView) baseImageView, i);
            }
        }
        for (int i = 0; i < mViews.size(); i++) {
            BaseImageView baseImageView = mViews.get(i);
            if (baseImageView instanceof BubbleTextView) {
                setTextForPrint((BubbleTextView) baseImageView, i);
            }
        }
        handler.postDelayed(this::savePrintPicToCache, 1000);
    }

    /**
     * Captures only the print area: bigImageDraw is hidden first so the PNG keeps the design
     * without the product photo. Offsets are taken from the margins scaled by printSize. Runs on
     * the main thread, so the runOnUiThread call executes immediately.
     */
    private void savePrintPicToCache() {
        Runnable runnable = () -> {
            runOnUiThread(() -> {
                bigImageDraw.setVisibility(View.GONE);
            });
            int width = bigDrawView.getMeasuredWidth();
            int height = bigDrawView.getMeasuredHeight();
            Bitmap bitmap = ImageUtil.capture(bigDrawViewBox,
                    width,
                    height,
                    0,
                    DisplayUtil.dipToPx((int) (40 * bigSize)),
                    (int) ((marginLeft + DisplayUtil.dipToPx(10)) * printSize),
                    (int) ((marginTop + DisplayUtil.dipToPx(40)) * printSize),
                    Bitmap.Config.ARGB_8888);
            CACHE_PRINT_IMG = "IMG_Cache2" + (new Date()).getTime() + ".png";
            File targetFile = FileUtil.createFile(FileUtil.getImagePath(), CACHE_PRINT_IMG);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                setMap();
            });
        };
        runnable.run();
    }

    /**
     * Builds the activity result. "path" holds the print PNG as urlPath, the preview JPEG as
     * originUrlPath and a sticker's image path. "view" lists stickers, then texts, each with the
     * matrix saved in the bigSize round. Product ids and sizes are passed back as strings.
     */
    private void setMap() {
        HashMap map = new HashMap();
        ArrayList arr = new ArrayList();

        HashMap imgPathMap = new HashMap();
        //设置第二张生成的地址
        imgPathMap.put("urlPath", "file://" + FileUtil.getImagePath() + CACHE_PRINT_IMG);

        //设置第一张生成的地址
        imgPathMap.put("originUrlPath", "file://" + FileUtil.getImagePath() + CACHE_CROP_IMG);

        for (int i = 0; i < mViews.size(); i++) {
            BaseImageView baseImageView = mViews.get(i);
            HashMap tempHashMap = new HashMap();
            // matrices is keyed by mViews index and filled by setImage and setText, so it has an
            // entry for every view at export.
            Matrix matrix = matrices.get(i);
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);

            tempHashMap.put("matrix",
                    Arrays.toString(matrixValues));
            if (baseImageView instanceof StickerView) {
                String urlPath = ((StickerView) baseImageView).getPath();
                if (!urlPath.contains("http")) {
                    urlPath = "file://" + urlPath;
                }
                imgPathMap.put("imagePath", urlPath);
                tempHashMap.put("path", "tagPath");
                String tempJson = JsonUtil.toJson(tempHashMap);
                arr.add(tempJson);
                continue;
            }
        }
        for (int i = 0; i < mViews.size(); i++) {
            BaseImageView baseImageView = mViews.get(i);
            HashMap tempHashMap = new HashMap();
            Matrix matrix = matrices.get(i);
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);

            tempHashMap.put("matrix",
                    Arrays.toString(matrixValues));
            if (baseImageView instanceof BubbleTextView) {
                tempHashMap.put("text", ((BubbleTextView) baseImageView).getText());
                tempHashMap.put("selectColorIndex", ((BubbleTextView) baseImageView).getSelectColorIndex() + "");
                tempHashMap.put("selectFontIndex", ((BubbleTextView) baseImageView).getSelectFontIndex() + "");
                String tempJson = JsonUtil.toJson(tempHashMap);
                arr.add(tempJson);

                continue;
            }

        }

        // Nested values are JSON strings, not objects, which is the form setJson reads back.
        map.put("view", JsonUtil.toJson(arr));
        map.put("path", JsonUtil.toJson(imgPathMap));
        map.put("device", "Android");

        //返回时存储goodsId goodsNumber 等信息
        map.put("goodsId", goodsId);
        map.put("goods_number", goods_number);
        map.put("colorId", colorId);
        map.put("sizeId", sizeId);
        map.put("recId", recId);
        map.put("customWidth", customWidth + "");
        map.put("customHeight", customHeight + "");
        map.put("extra_data", extra_data + "");

        mLoadingDialog.cancel();

        // The result extras are added to the launching Intent and returned with RESULT_OK before
        // the activity finishes.
        Intent intent = getIntent();
        String json = JsonUtil.toJson(map);
        intent.putExtra(INTENT_FROM_IMAGE_EDIT, json);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles the picked gallery image. Files over 15 MB are rejected with a toast. Otherwise, the
     * current sticker is removed and the new picture is added in its place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_GET_IMAGE_FROM_PHONE && resultCode == RESULT_OK && data != null) {
            if (data.getData() == null) {
                return;
            }
            String path = UriUtils.getPathFromUri(this, data.getData());
            // 3: 以MB为单位
            double fileSize = FileSizeUtil.getFileOrFilesSize(path, 3);
            if (fileSize > 15) {
                ToastUtil.showCenter(this, app_show_maximum_15MB);
                return;
            }

            // mCurrentView stays set after a text is selected, and addStickerView refuses to add
            // while it is set, so the old sticker is dropped first.
            if (mCurrentView != null) {
                mViews.remove(mCurrentView);
                drawViewBox.removeView(mCurrentView);
                mCurrentView = null;
            }

            addStickerView(path);
        }
    }

    /**
     * Adds a sticker from an already decoded bitmap; setJson uses it for restored stickers. It
     * returns null without adding anything while another sticker is current, and otherwise returns
     * the new sticker, which is selected and placed beneath every text.
     */
    private StickerView addStickerView(String path, Bitmap bitmap) {
        if (mCurrentView != null) {
            return null;
        }

        willUpdateView.setVisibility(View.GONE);
        hasSelectStickerView = false;
        StickerView stickerView = new StickerView(this);
        int parentWidth = drawViewBox.getMeasuredWidth();
        int parentHeight = drawViewBox.getMeasuredHeight();
        stickerView.setParentSize(parentWidth, parentHeight);
        stickerView.setDrawView(drawView);
        stickerView.setBitmap(bitmap);
        stickerView.setGif(false);
        stickerView.setPath(path);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Hides the keyboard first if it is open, so the confirmation dialog is not
                // covered.
                if (blankHeight != 0) {
                    SystemUtil.hideKeyboard(ImageEditActivity.this, editText);
                }
                DialogUtil.show(ImageEditActivity.this, "", sure_delete_picture, app_cancel, app_delete, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mViews.remove(stickerView);
                        drawViewBox.removeView(stickerView);
                        // Clearing mCurrentView lets the picker add a new picture without dropping
                        // another one.
                        mCurrentView = null;
                        ll_add_view.setVisibility(View.VISIBLE);
                        ll_add_text_view.setVisibility(View.GONE);
                    }
                    dialog.cancel();
                });
            }

            @Override
            public void onEdit(StickerView stickerView) {
                //按住滑动时
                hasSelectStickerView = true;
                if (isEditText) {
                    isEditText = false;
                    ll_add_view.setVisibility(View.VISIBLE);
                    ll_add_text_view.setVisibility(View.GONE);
                }
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                // Here mCurrentView is dereferenced without a null check. It holds the previously
                // current sticker, and only then is it replaced by the touched one.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

                if (mViews == null || mViews.size() <= 0) {
                    return;
                }
                final int position = mViews.indexOf(mCurrentView);
                if (position != -1) {
                    mViews.get(position).setRotateDegree(mCurrentView.getRotateDegree());
                    mViews.get(position).setViewHeight(mCurrentView.getViewHeight());
                    mViews.get(position).setViewWidth(mCurrentView.getViewWidth());
                    mViews.get(position).setX(mCurrentView.getX());
                    mViews.get(position).setY(mCurrentView.getY());
                }
            }

            @Override
            public void onEditing(StickerView stickerView) {
                ll_add_view.setVisibility(View.VISIBLE);
                ll_add_text_view.setVisibility(View.GONE);
                if (blankHeight != 0) {
                    SystemUtil.hideKeyboard(ImageEditActivity.this, editText);
                }
            }

            @Override
            public void outOnEditing(StickerView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }

            @Override
            public void onEditUp(StickerView stickerView) {
            }

            @Override
            public void onTop(StickerView stickerView) {
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        drawViewBox.addView(stickerView, params);
        // The view's X and Y are set to its reported position plus half the bitmap's width and
        // height.
        Log.e(TAG, " 初始位置,X=" + stickerView.getPosX() + stickerView.getBitmap().getWidth() / 2);
        Log.e(TAG, " 初始位置,Y=" + stickerView.getPosY() + stickerView.getBitmap().getHeight() / 2);
        stickerView.setX(stickerView.getPosX() + stickerView.getBitmap().getWidth() / 2);
        stickerView.setY(stickerView.getPosY() + stickerView.getBitmap().getHeight() / 2);
        mViews.add(stickerView);
        // Texts are raised again so that a newly added sticker never covers existing text.
        for (BaseImageView baseImageView : mViews) {
            if (baseImageView instanceof BubbleTextView) {
                baseImageView.bringToFront();
            }
        }
        setCurrentEdit(stickerView);
        return stickerView;
    }

    /**
     * Same as the bitmap variant, but decodes the file at path on the calling thread.
     * onActivityResult uses it for pictures from the gallery.
     */
    private StickerView addStickerView(String path) {
        if (mCurrentView != null) {
            return null;
        }

        willUpdateView.setVisibility(View.GONE);
        hasSelectStickerView = false;
        StickerView stickerView = new StickerView(this);
        int parentWidth = drawViewBox.getMeasuredWidth();
        int parentHeight = drawViewBox.getMeasuredHeight();
        stickerView.setParentSize(parentWidth, parentHeight);
        stickerView.setDrawView(drawView);
        // A file that cannot be decoded yields a null bitmap, and the getBitmap() calls below then
        // throw.
        stickerView.setBitmap(BitmapFactory.decodeFile(path));
        stickerView.setGif(false);
        stickerView.setPath(path);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                if (blankHeight != 0) {
                    SystemUtil.hideKeyboard(ImageEditActivity.this, editText);
                }
                DialogUtil.show(ImageEditActivity.this, "", sure_delete_picture, app_cancel, app_delete, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mViews.remove(stickerView);
                        drawViewBox.removeView(stickerView);
                        mCurrentView = null;
                        ll_add_view.setVisibility(View.VISIBLE);
                        ll_add_text_view.setVisibility(View.GONE);
                    }
                    dialog.cancel();
                });
            }

            @Override
            public void onEdit(StickerView stickerView) {
                //按住滑动时
                hasSelectStickerView = true;
                if (isEditText) {
                    isEditText = false;
                    ll_add_view.setVisibility(View.VISIBLE);
                    ll_add_text_view.setVisibility(View.GONE);
                }
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

                if (mViews == null || mViews.size() <= 0) {
                    return;
                }
                final int position = mViews.indexOf(mCurrentView);
                if (position != -1) {
                    mViews.get(position).setRotateDegree(mCurrentView.getRotateDegree());
                    mViews.get(position).setViewHeight(mCurrentView.getViewHeight());
                    mViews.get(position).setViewWidth(mCurrentView.getViewWidth());
                    mViews.get(position).setX(mCurrentView.getX());
                    mViews.get(position).setY(mCurrentView.getY());
                }
            }

            @Override
            public void onEditing(StickerView stickerView) {
                ll_add_view.setVisibility(View.VISIBLE);
                ll_add_text_view.setVisibility(View.GONE);
                if (blankHeight != 0) {
                    SystemUtil.hideKeyboard(ImageEditActivity.this, editText);
                }
            }

            @Override
            public void outOnEditing(StickerView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }

            @Override
            public void onEditUp(StickerView stickerView) {
            }

            @Override
            public void onTop(StickerView stickerView) {
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        drawViewBox.addView(stickerView, params);
        Log.e(TAG, " 初始位置,X=" + stickerView.getPosX() + stickerView.getBitmap().getWidth() / 2);
        Log.e(TAG, " 初始位置,Y=" + stickerView.getPosY() + stickerView.getBitmap().getHeight() / 2);
        stickerView.setX(stickerView.getPosX() + stickerView.getBitmap().getWidth() / 2);
        stickerView.setY(stickerView.getPosY() + stickerView.getBitmap().getHeight() / 2);
        mViews.add(stickerView);
        for (BaseImageView baseImageView : mViews) {
            if (baseImageView instanceof BubbleTextView) {
                baseImageView.bringToFront();
            }
        }
        setCurrentEdit(stickerView);
        return stickerView;
    }

    /**
     * Creates a text view with the given colour and font indices and the current selectTypeface
     * and selectColor, adds it above everything on the edit canvas and makes it current. Unlike
     * stickers, any number of texts can be added.
     */
    private BubbleTextView addBubble(String content, int lastSelectColorIndex, int lastSelectFontIndex) {
        willUpdateView.setVisibility(View.GONE);
        hasSelectStickerView = false;
        BubbleTextView bubbleTextView = new BubbleTextView(this);
        int parentWidth = drawViewBox.getMeasuredWidth();
        int parentHeight = drawViewBox.getMeasuredHeight();
        bubbleTextView.setParentSize(parentWidth, parentHeight);
        bubbleTextView.setDrawView(drawView);
        bubbleTextView.setSelectColorIndex(lastSelectColorIndex);
        bubbleTextView.setSelectFontIndex(lastSelectFontIndex);
        // initCanvas runs before the font, colour and text are set.
        bubbleTextView.initCanvas();
        bubbleTextView.setTypeFace(selectTypeface);
        bubbleTextView.setFontColor(selectColor);
        bubbleTextView.setText(content);
        bubbleTextView.setGif(false);
        bubbleTextView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                if (blankHeight != 0) {
                    SystemUtil.hideKeyboard(ImageEditActivity.this, editText);
                }
                // The confirmation shows the text being deleted inside quotes after the prompt.
                DialogUtil.show(ImageEditActivity.this, "", sure_delete_text + "\"" + bubbleTextView.getText() + "\"",
                        app_cancel, app_delete, (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                mViews.remove(bubbleTextView);
                                drawViewBox.removeView(bubbleTextView);
                                if(ll_add_text_view.getVisibility() == View.VISIBLE) {
                                    ll_add_view.setVisibility(View.VISIBLE);
                                    ll_add_text_view.setVisibility(View.GONE);
                                }
                            }
                            dialog.cancel();
                        });
            }

            @Override
            public void onEdit(BubbleTextView bubbleTextView) {
                // Selecting a text syncs the font and colour rows to that text's stored indices
                // through selectFont and selectColor, which also updates selectTypeface and
                // selectColor for later texts.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = bubbleTextView;
                mCurrentEditTextView.setInEdit(false);
                //同步编辑文字的字体和颜色选中状态
                LinearLayout layout = findViewById(R.id.select_typeface_box);
                LinearLayout colorLayout = findViewById(R.id.colorView);

                int currentColorIndex = mCurrentEditTextView.getSelectColorIndex();
                int selectFontIndex = mCurrentEditTextView.getSelectFontIndex();
                View lastFontSelectView = layout.getChildAt(selectFontIndex);
                View lastColorSelectView = colorLayout.getChildAt(currentColorIndex);
                //设置左下角的字体
                selectFont(lastFontSelectView, selectFontIndex);
                selectColor(lastColorSelectView, currentColorIndex);
                mCurrentEditTextView.setInEdit(true);

                if (mViews == null || mViews.size() <= 0) {
                    return;
                }
                final int position = mViews.indexOf(mCurrentEditTextView);
                if (position != -1) {
                    mViews.get(position).setRotateDegree(mCurrentEditTextView.getRotateDegree());
                    mViews.get(position).setViewHeight(mCurrentEditTextView.getViewHeight());
                    mViews.get(position).setViewWidth(mCurrentEditTextView.getViewWidth());
                    mViews.get(position).setX(mCurrentEditTextView.getX());
                    mViews.get(position).setY(mCurrentEditTextView.getY());
                }
            }

            @Override
            public void onClick(BubbleTextView bubbleTextView) {
                // mCurrentEditTextView is switched before the field is filled, so the TextWatcher
                // can only write this bubble's own text back into it.
                mCurrentEditTextView = bubbleTextView;
                editText.setText(bubbleTextView.getText());
                isEditText = true;
                ll_add_view.setVisibility(View.GONE);
                ll_add_text_view.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.setSelection(bubbleTextView.getText().length());
                editText.requestFocus();

            }


            @Override
            public void onTop(BubbleTextView entity) {
                // Moves the text to the end of mViews, which changes export order and therefore
                // the matrices keys; a text that is already last is left in place.
                int position = mViews.indexOf(entity);
                if (position == mViews.size() - 1) {
                    return;
                }
                BubbleTextView bubbleTextView = (BubbleTextView) mViews.remove(position);
                mViews.add(mViews.size(), bubbleTextView);
            }

            @Override
            public void onEditing(BubbleTextView bubbleTextView) {
                ll_add_view.setVisibility(View.VISIBLE);
                ll_add_text_view.setVisibility(View.GONE);
                if (blankHeight != 0) {
                    SystemUtil.hideKeyboard(ImageEditActivity.this, editText);
                }
            }

            @Override
            public void outOnEditing(BubbleTextView bubbleTextView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }

            @Override
            public void onEditUp(BubbleTextView entity) {
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        drawViewBox.addView(bubbleTextView, params);
        mViews.add(bubbleTextView);
        bubbleTextView.bringToFront();
        setCurrentEdit(bubbleTextView);
        return bubbleTextView;
    }


    /**
     * Only one view at a time is in edit mode: both current views are turned off and then the
     * sticker is made current.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Turns edit mode off for both current views and makes the text current. mCurrentView keeps
     * pointing at the last sticker.
     */
    private void setCurrentEdit(BubbleTextView bubbleTextView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentEditTextView = bubbleTextView;
        bubbleTextView.setInEdit(true);
    }

    /**
     * Pop receives the new covered height, and Close receives the height before it shrank.
     */
    public interface OnKeyBoardStatusChangeListener {
        /**
         * 键盘显示回调
         *
         * @param height 键盘的高度
         */
        void OnKeyBoardPop(int height);

        /**
         * 键盘隐藏回调
         *
         * @param height 键盘高度
         */
        void OnKeyBoardClose(int height);
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and a null listener disables the
     * callbacks.
     */
    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener) {
        this.onKeyBoardStatusChangeListener = onKeyBoardStatusChangeListener;
    }

}
