/*
 * Tests, under Robolectric, that the view managers registered with the React Native host build
 * views from JS props, run JS commands and send events back to JS. Each view is made as the
 * UIManager makes it: the manager is found by name among the instance manager's view managers,
 * then createView gets a ReactStylesDiffMap of first props. Events come back through JsCalls,
 * filtered to receiveEvent calls for one view tag. setUp starts the host and opens one RNActivity
 * screen whose themed context all created views share, and tearDown destroys the RN instance after
 * each test. Animations advance only through frames, which idles the main looper, and touches go
 * through drag.
 */
package com.talnonia.android.widget;

import static com.talnonia.android.module.ModuleHost.array;
import static com.talnonia.android.module.ModuleHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.modal.ReactModalHostView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnonia.android.R;
import com.talnonia.android.activity.RNActivity;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.module.ModuleHost;
import com.talnonia.android.util.webview.JavaScriptBridge;
import com.talnonia.android.widget.breath.BreathView;
import com.talnonia.android.widget.edittext.EditTextLayout;
import com.talnonia.android.widget.navigation.NavigationItemLayout;
import com.talnonia.android.widget.navigation.NavigationTabInfo;
import com.talnonia.android.widget.recyclerview.decoration.DividerItemDecoration;
import com.talnonia.android.widget.recyclerview.decoration.FairSpaceGridItemDecoration;
import com.talnonia.android.widget.recyclerview.decoration.ProductListLinearItemDecoration;
import com.talnonia.android.widget.recyclerview.header.RefreshingHeader;
import com.talnonia.android.widget.rnwebview.RNWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import standin.rn.JsCalls;

/** The app's view managers create their views and apply the props JS sets; their events reach JS. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ViewManagersTest {
    private ReactApplicationContext context;
    private RNActivity screen;
    /**
     * Every view created in a test gets this context, whose base is the opened screen.
     */
    private ThemedReactContext themed;

    @Before
    public void setUp() throws Exception {
        context = ModuleHost.start();
        screen = ModuleHost.open(RNActivity.class, "goods/detail");
        themed = new ThemedReactContext(context, screen);
    }

    @After
    public void tearDown() {
        // Destroys the instance that setUp's start brought up, so each test's start begins with a
        // new one.
        RNInstanceManager.destroy();
    }

    /** Creates the view as the UIManager does for JS: by manager name, with its first props. */
    @SuppressWarnings("unchecked")
    private <V extends View> V create(String name, int tag, WritableNativeMap props) {
        ViewManager<V, ?> manager = manager(name);
        // The two trailing nulls are the state wrapper and the JS responder handler; with null
        // props the view is created with no first props applied.
        return manager.createView(tag, themed, props == null ? null : new ReactStylesDiffMap(props), null, null);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> ViewManager<V, ?> manager(String name) {
        // findFirst().get() throws NoSuchElementException for a name no manager has; the unchecked
        // cast lets the caller choose V, so a wrong type shows up only as a ClassCastException
        // where the result is used.
        return (ViewManager<V, ?>) RNInstanceManager.getCurReactNativeHost().getReactInstanceManager()
                .getOrCreateViewManagers(context).stream().filter(m -> m.getName().equals(name)).findFirst().get();
    }

    /** The screen's RN root view, which JS's views go into. */
    private ReactRootView root() {
        // The root is the first child of the rnView container; views added here join the screen's
        // hierarchy and leave it when removed, which the breath view test relies on.
        return (ReactRootView) ((ViewGroup) screen.findViewById(R.id.rnView)).getChildAt(0);
    }

    /** The events sent to JS for a view: [event name, payload]. */
    private static List<List<Object>> events(int tag) {
        // A receiveEvent call carries [tag, name, payload]; the tag goes through Number.intValue
        // because the bridge may hold it as any number type, and subList drops it, so [11, "X",
        // {...}] becomes ["X", {...}], in call order.
        return JsCalls.all().stream().filter(c -> "receiveEvent".equals(c.method) && ((Number) c.args.get(0)).intValue() == tag)
                .map(c -> c.args.subList(1, c.args.size())).collect(Collectors.toList());
    }

    @Test
    public void webViewLoadsTheUrlWithCookiesAndHeadersAndReportsToJs() {
        // urlWithParams puts the URL, the cookies to set for it and the extra request headers in
        // one prop.
        RNWebView web = create("AndroidWebView", 11, map("javaScriptEnabled", true, "domStorageEnabled", true,
                "userAgent", "ShopApp/1", "mixedContentMode", "always",
                "urlWithParams", map("url", "https://m.example.test/page", "cookie", map("sid", "s-1"),
                        "header", map("X-Token", "t-1"))));
        // The shadow records the last URL passed to loadUrl and the headers that came with it.
        assertEquals("https://m.example.test/page", shadowOf(web).getLastLoadedUrl());
        assertEquals("t-1", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Token"));
        assertTrue(CookieManager.getInstance().getCookie("https://m.example.test/page").contains("sid=s-1"));
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertEquals("ShopApp/1", settings.getUserAgentString());
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, settings.getMixedContentMode());

        // Command 1 with a script string is run by loading it as a javascript: URL, as the next
        // assertion shows.
        manager("AndroidWebView").receiveCommand(web, 1, array("window.refresh()"));
        assertEquals("javascript:window.refresh()", shadowOf(web).getLastLoadedUrl());
        // The page-finished callback and the bridge's postMessage must be the first two events for
        // tag 11, so creating the view and running the command sent none.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.example.test/page");
        ((JavaScriptBridge) shadowOf(web).getJavascriptInterface(JavaScriptBridge.NAME)).postMessage("{\"a\":1}");
        List<List<Object>> events = events(11);
        assertEquals("AndroidWebView.PageFinishedEvent", events.get(0).get(0));
        assertEquals("https://m.example.test/page", ((Map<?, ?>) events.get(0).get(1)).get("url"));
        assertEquals("AndroidWebView.PostMessageEvent", events.get(1).get(0));
        assertEquals("{\"a\":1}", ((Map<?, ?>) events.get(1).get(1)).get("paramJson"));
    }

    @Test
    public void webViewReportsAMainFrameErrorOnceAndAChooserResultToTheViewThatOpenedIt() {
        // A second web view is created so the chooser result below must reach the view that opened
        // the chooser, not the latest one created.
        RNWebView first = create("AndroidWebView", 20, null);
        create("AndroidWebView", 21, null);
        shadowOf(first).getWebViewClient().onReceivedError(first, ModuleHost.request("https://m.example.test/page", true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "offline";
            }
        });
        // Comparing the whole list proves exactly one event for tag 20, and it is the failure
        // event.
        assertEquals(List.of("AndroidWebView.PageFailedEvent"), events(20).stream().map(e -> e.get(0)).collect(Collectors.toList()));

        // The first of two views opens a file chooser: its cancelled result answers that view's callback.
        Uri[][] chosen = {{Uri.EMPTY}};
        // chosen starts non-null, so the later assertNull shows the callback ran with null and did
        // not just stay uncalled.
        shadowOf(first).getWebChromeClient().onShowFileChooser(first, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        ((ActivityEventListener) manager("AndroidWebView")).onActivityResult(screen, 310, Activity.RESULT_CANCELED, null);
        // The manager also listens for activity results; a cancelled result for the chooser's
        // request must hand null to the first view's callback.
        assertNull(chosen[0]);
    }

    @Test
    public void imageViewerAndWheelShowTheListAtTheIndexAndReportTheChoice() {
        // imageList is a JSON string rather than an array; with three images, selectedIndex 2
        // selects the last page.
        ViewPagerFixed pager = create("AndroidImageViewer", 12, map("imageList", "[\"a.jpg\",\"b.jpg\",\"c.jpg\"]",
                "selectedIndex", 2));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Creation itself reports index 2, then setCurrentItem(0) reports 0; indices arrive as
        // doubles, hence 2.0 and 0.0.
        assertEquals(List.of(List.of("AndroidImageViewer.onPageSelected", Map.of("index", 2.0)),
                List.of("AndroidImageViewer.onPageSelected", Map.of("index", 0.0))), events(12));
        // a second viewer keeps its own list when the first one's changes
        ViewPagerFixed second = create("AndroidImageViewer", 15, map("imageList", "[\"d.jpg\"]"));
        // Updating the first viewer to two images while the second still holds one shows the list
        // lives with each view, not in the shared manager.
        this.<ViewPagerFixed>manager("AndroidImageViewer").updateProperties(pager,
                new ReactStylesDiffMap(map("imageList", "[\"e.jpg\",\"f.jpg\"]")));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, second.getAdapter().getCount());

        // Unlike imageList, items is a real array; index 1 selects "M".
        NumberPicker wheel = create("AndroidWheelView", 13, map("items", array("S", "M", "L"), "selectedIndex", 1));
        assertEquals(List.of("S", "M", "L"), List.of(wheel.getDisplayedValues()));
        assertEquals(1, wheel.getValue());
        // The listener gets the old and new values, and the event reports the new one, index 2.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 1, 2);
        assertEquals(List.of("AndroidWheelView.onItemSelected", Map.of("index", 2.0)), events(13).get(0));
    }

    @Test
    public void modalShowsTranslucentAndBreathViewSweepsItsShimmer() {
        // With transparent set, the dialog's window must carry FLAG_LAYOUT_NO_LIMITS, checked
        // right after it is shown.
        ReactModalHostView modal = create("AndroidModal", 14, map("animationType", "none", "transparent", true));
        assertNotNull(modal.getDialog());
        assertTrue(modal.getDialog().isShowing());
        assertTrue((modal.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);

        // JS's first child goes below the shimmer layer, which each frame keeps at the view's full size.
        BreathView breath = create("AndroidBreathView", 15, null);
        ((ViewGroupManager<BreathView>) (ViewManager<?, ?>) manager("AndroidBreathView")).addView(breath, new View(screen), 0);
        // Attaching the view to the root lets its animation run when frames idle the looper.
        root().addView(breath);
        layout(breath, 400, 100);
        // 350 ms gives 17 looper idles, enough to start the sweep.
        frames(350);
        // JS's child was added first at index 0, so the shimmer layer sits above it at index 1.
        View layer = breath.getChildAt(1);
        assertEquals(R.id.innterView, layer.getId());
        // Compared as "WxH" strings so a failure shows both sizes at once.
        assertEquals(400 + "x" + 100, layer.getWidth() + "x" + layer.getHeight());
        View shimmer = breath.findViewById(R.id.imageview);
        // Mid-sweep, the shimmer is somewhere between fully off the left edge and the right edge.
        assertTrue(shimmer.getTranslationX() > -shimmer.getMeasuredWidth() && shimmer.getTranslationX() < 400);
        float before = shimmer.getTranslationX();
        frames(100);
        assertNotEquals(before, shimmer.getTranslationX(), 0);

        // Removed after another measure pass, the view neither sweeps nor lays out its layer any more.
        layout(breath, 300, 100);
        // The view is measured again at 300 wide before removal, then detached from the root.
        root().removeView(breath);
        frames(20);
        // The layer is forced to 1x1; if the view still laid out its layer each frame, its width
        // would go back to full size.
        layer.layout(0, 0, 1, 1);
        before = shimmer.getTranslationX();
        frames(100);
        assertEquals(before, shimmer.getTranslationX(), 0);
        assertEquals(1, layer.getWidth());
    }

    @Test
    public void tabLabelAndPasswordFieldTakeTheirStyleWithoutAnimation() {
        // The tab's text size is 12 unselected and 16 selected.
        NavigationItemLayout tab = new NavigationItemLayout(screen).setTabInfo(new NavigationTabInfo("cart").setTextSize(12, 16));
        TextView label = tab.findViewById(R.id.textView);
        // With both flags false the new size applies at once, with no frames run before the
        // assertion.
        tab.select(false, false);
        assertEquals(16, label.getTextSize(), 0);
        tab.unSelect(false, false);
        assertEquals(12, label.getTextSize(), 0);

        EditTextLayout password = new EditTextLayout(screen);
        // Input type 1 gives a text password field and makes the show/hide toggle visible.
        password.setInputTypes(1);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((TextView) password.findViewById(R.id.edit_text)).getInputType());
        assertEquals(View.VISIBLE, password.findViewById(R.id.edit_show_hide).getVisibility());
    }

    @Test
    public void itemDecorationsFindTheLastRowAndTheFooterAndDrawDividersBetweenItems() {
        RecyclerView list = new RecyclerView(screen);
        // A horizontal list of eight 40-wide items in a 1000-wide view, so all eight are laid out
        // as children.
        list.setLayoutManager(new LinearLayoutManager(screen, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(screen);
                item.setLayoutParams(new RecyclerView.LayoutParams(40, 40));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 8;
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(screen, DividerItemDecoration.HORIZONTAL);
        list.addItemDecoration(divider);
        root().addView(list);
        layout(list, 1000, 40);
        List<Integer> drawnAt = new ArrayList<>();
        // This canvas records only the left edge of each rectangle the decoration draws.
        divider.onDrawOver(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawnAt.add((int) rect.left);
            }
        }, list, null);
        // Seven dividers, one at the right edge of each of items 0 to 6 and none after the last
        // item.
        assertEquals(IntStream.range(0, 7).mapToObj(i -> list.getChildAt(i).getRight()).collect(Collectors.toList()), drawnAt);

        // Eight items in three columns, the first one a header or not: item 5 is above the last row.
        Rect offsets = new Rect();
        FairSpaceGridItemDecoration grid = new FairSpaceGridItemDecoration(1, 2, 3).verticalOffset(3).verticalBorderOffset(4);
        // With no header, positions 0-7 fill rows 0-2, 3-5 and 6-7, so item 5 is not in the last
        // row and its bottom gets the vertical offset 3, not the border offset 4.
        grid.getItemOffsets(offsets, list.getChildAt(5), list, null);
        assertEquals(3, offsets.bottom);
        // With a header at position 0, item 5 becomes grid item 4, in rows 1-3, 4-6, 7, so it is
        // still above the last row and its bottom is still 3.
        grid.hasHeader(true).getItemOffsets(offsets, list.getChildAt(5), list, null);
        assertEquals(3, offsets.bottom);
        // The last item as a footer spans the full width.
        grid.hasFooter(true).getItemOffsets(offsets, list.getChildAt(7), list, null);
        // A footer gets no offset on any side, so it spans the full width.
        assertEquals(new Rect(), offsets);
        // Offsets are preset to 1 so the result shows left and right coming out 0 while top and
        // bottom keep 1.
        offsets.set(1, 1, 1, 1);
        new ProductListLinearItemDecoration(5).hasFooter(true).getItemOffsets(offsets, list.getChildAt(7), list, null);
        assertEquals(new Rect(0, 1, 0, 1), offsets);
    }

    @Test
    public void artTextAndRefreshLayoutsApplyPropsAndReportRefreshes() {
        // The frame's lines are joined with a newline, and this fill array gives Color.RED, as the
        // assertions check.
        TextView text = create("ARTText", 16, map("frame", map("lines", array("Hi", "there"), "font", map("fontSize", 12.0)),
                "fill", array(0.0, 1.0, 0.0, 0.0, 1.0)));
        assertEquals("Hi\nthere", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());

        // Pulled down past the header, the layout refreshes and tells JS; finishRefresh holds the success GIF, then springs back.
        SmartRefreshLayout refresh = create("AndroidSmartRefreshLayout", 17, null);
        RefreshingHeader header = create("AndroidRefreshHeader", 18, map("isRefreshSuccess", true));
        View list = new View(screen);
        ViewGroupManager<SmartRefreshLayout> refreshManager = (ViewGroupManager<SmartRefreshLayout>) (ViewManager<?, ?>) manager("AndroidSmartRefreshLayout");
        // The header goes in at index 0 and the content at index 1, the order the refresh layout
        // is given them here.
        refreshManager.addView(refresh, header, 0);
        refreshManager.addView(refresh, list, 1);
        root().addView(refresh);
        layout(refresh, 320, 480);
        // The pull is six header heights long, well past the header, so letting go starts a
        // refresh.
        drag(refresh, 160, 10, 160, 10 + 6 * header.getHeight());
        frames(400);
        assertEquals("AndroidSmartRefreshLayout.onRefresh", events(17).get(0).get(0));
        // Command 1 finishes the refresh: after 500 ms the content still sits one header height
        // down, and after a further 1000 ms it is back at 0.
        refreshManager.receiveCommand(refresh, 1, null);
        frames(500);
        assertEquals(header.getHeight(), list.getTranslationY(), 0);
        frames(1000);
        assertEquals(0, list.getTranslationY(), 0);
    }

    @Test
    public void horizontalRefreshFiresWhenTheListIsPulledPastItsEnd() {
        ViewGroup pull = create("AndroidHorizontalRefreshLayout", 19, null);
        View list = new View(screen);
        // Clickable, so the list itself takes the down event and the refresh can only come from
        // the layout taking over the moves that follow.
        list.setClickable(true);
        ((ViewGroupManager<ViewGroup>) (ViewManager<?, ?>) manager("AndroidHorizontalRefreshLayout")).addView(pull, list, 0);
        root().addView(pull);
        layout(pull, 300, 100);
        // The child is given the same 300x100 bounds directly.
        layout(list, 300, 100);
        // A 50 px pull to the left fires nothing; the 200 px pull that follows does.
        drag(pull, 250, 50, 200, 50);
        assertTrue(events(19).isEmpty());
        drag(pull, 250, 50, 50, 50);
        assertEquals("AndroidHorizontalRefreshLayout.onRefresh", events(19).get(0).get(0));
    }

    /** Runs the main looper frame by frame for this long: animators advance only that way here. */
    private static void frames(int millis) {
        // One idle per 20 ms, rounding down: frames(350) runs 17 and frames(20) runs 1, and
        // anything under 20 runs none.
        for (int i = 0; i < millis / 20; i++) {
            ModuleHost.idle();
        }
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** A finger put down at (x0, y0), moved past the touch slop towards (x1, y1), there, and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        // The first move goes 30 px towards the target on each axis that changes, past the touch
        // slop, and an axis that stays the same does not move; drag(250, 50, 200, 50) sends
        // (250,50), (220,50), (200,50), (200,50).
        float slopX = x1 == x0 ? x0 : x0 + Math.signum(x1 - x0) * 30;
        float slopY = y1 == y0 ? y0 : y0 + Math.signum(y1 - y0) * 30;
        float[][] points = {{x0, y0}, {slopX, slopY}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All four events share the down time and are 16 ms apart; each is recycled once it
            // has been dispatched.
            MotionEvent event = MotionEvent.obtain(down, down + i * 16, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
