/*
 * Dispatches in-app navigation from URLs and tracks open activities. router turns a URL's query
 * parameters into a Bundle and rewrites http and https links to the React Native "web" page. It
 * then picks a target by path prefix (main screen, native method, web view, React Native page or a
 * native activity registered by initRouter) and plays the push animation named by openStyle.
 * Static state is shared by all callers: a map of native routes, a list of React Native routes,
 * and a list of activities kept in the order addActivity was called. initRouter must run before
 * router can reach native routes, and the activity helpers see only activities registered through
 * addActivity.
 */
package com.talnonia.android.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnonia.android.R;
import com.talnonia.android.activity.AppConfigActivity;
import com.talnonia.android.activity.MainActivity;
import com.talnonia.android.activity.RNActivity;
import com.talnonia.android.activity.SolvvyActivity;
import com.talnonia.android.activity.SplashActivity;
import com.talnonia.android.activity.WebActivity;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.base.Config;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.util.AppFrontBackHelper;
import com.talnonia.android.widget.StatusLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RouterUtil {

    //native 注册路由
    private static HashMap<String, Class> routerMap = new HashMap<>();
    //rn 注册路由 缓存到list
    private static List<String> rnRouterList = new ArrayList<>();
    /**
     * Ordered by addActivity calls; the last element counts as the current activity.
     */
    private static List<BaseActivity> activityList = new ArrayList<>();

    /**
     * 注册 native 路由
     */
    public static void initRouter() {
        if (Config.isDebug) {
            registerRouter(RouterPath.PATH.PAGE_DEBUG, AppConfigActivity.class);
        }

        registerRouter(RouterPath.PATH.PAGE_Solvvy,SolvvyActivity.class);
    }

    /**
     * The first class registered for a page wins; later registrations for the same key are
     * ignored.
     */
    private static void registerRouter(String page, Class aClass) {
        if (!routerMap.containsKey(page)) {
            routerMap.put(page, aClass);
        }
    }

    public static void cleanRNRouterRecord() {
        rnRouterList.clear();
    }

    /**
     * 检查rn注册表 是否存在这个url
     *
     * @param url
     */
    public static boolean checkRNRouter(String url) {
        return rnRouterList.contains(url);
    }

    public static synchronized void registerRNRouter(String page) {
        // Duplicates are ignored, so each page appears once.
        if (!rnRouterList.contains(page)) {
            rnRouterList.add(page);
        }
    }

    /**
     * 重启 app
     *
     * @param activity
     */
    public static void restartMain(Activity activity) {
        Bundle bundle = new Bundle();
        // MainActivity receives a null tab and the key_restart flag set to true.
        bundle.putBoolean("key_restart", true);
        MainActivity.startActivity(activity, null, bundle);
    }

    /**
     * 根据deeplink 进行跳转
     * */
    public static void routerDeepLink(Context context, String deepLink) {
        if (context == null) return;
        Bundle bundle = new Bundle();

        // A onelink URL is replaced by null, so key_router and the event payload both carry null.
        if (!TextUtils.isEmpty(deepLink) && deepLink.startsWith(RouterPath.DOMAIN_ONELINK)) {//如果是onelink 就不处理
            deepLink = null;
        }
        bundle.putString("key_router", deepLink);
        // There are three outcomes. If React Native is ready and the app is in front,
        // RouterWillOpenEvent goes to JS and no activity starts. If it is ready but the app is in
        // the background, the home tab opens with the bundle. If it is not ready, the splash
        // screen opens with the bundle.
        if (RNInstanceManager.isRNInitialized()) {
            if (AppFrontBackHelper.isAppFront) {
                RNEventManager.sendEvent("RouterWillOpenEvent",deepLink);
            } else {
                MainActivity.startActivity(context, RouterPath.MAIN.HOME, bundle);
            }
        } else {//RN 未初始化 需要跳转到splash页
            SplashActivity.startActivity(context, bundle);
        }
    }

    /**
     * 跳转到splash页重启app
     */
    public static void gotoSplash() {
        // Order matters: the other activities are finished, React Native is torn down, the splash
        // screen is started from the current activity with the fade style, and only then is the
        // process killed. With no registered activity, curActivity is null and pushAnim does
        // nothing.
        BaseActivity curActivity = RouterUtil.getCurActivity();
        RouterUtil.exitAllActivityExceptSpecify(curActivity);
        RNInstanceManager.destroy();
        SplashActivity.startActivity(curActivity, null);
        pushAnim(curActivity, 3);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 页面内跳转
     */
    public static void router(Activity from, String url) {
        router(from, url, null);
    }

    public static void router(Activity from, String url, Bundle bundle) {
        if (from == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        router(from, uri, bundle);
    }

    public static void router(Activity from, Uri uri, Bundle bundle) {
        if (from == null || uri == null) {
            return;
        }

        // Callers may pass null; a fresh bundle lets the query parameters be added below.
        if (bundle == null) {
            bundle = new Bundle();
        }
        //使用getQueryParameter取解码后的参数
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        // Values arrive decoded and overwrite same-named keys already in the bundle; for a name
        // repeated in the query, getQueryParameter gives its first value.
        if (queryParameterNames != null && queryParameterNames.size() > 0) {
            for (String name : queryParameterNames) {
                bundle.putString(name, uri.getQueryParameter(name));
            }
        }

        String scheme = uri.getScheme();

        if (!TextUtils.isEmpty(scheme) && (scheme.equals(RouterPath.SCHEME_HTTP) || scheme.equals(RouterPath.SCHEME_HTTPS))) {
            bundle.putString("url", uri.toString());
            uri = Uri.parse(RouterPath.PATH_REACT + "web");
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }


        // Prefixes are tested in this order with startsWith, so any path beginning with "main"
        // goes to the main screen. That branch and the no-match branch return before the animation
        // step.
        if (path.startsWith(RouterPath.PATH_HOME)) {
            // The "id" query parameter names the tab and is not passed on in the props.
            String tabId = bundle.getString("id");
            bundle.remove("id");
            routerMain(from, tabId, bundle);
            return;
        } else if (path.startsWith(RouterPath.PATH_NATIVE_METHOD)) {
            // The method name is the last path segment; for example "native/openTel" gives
            // "openTel".
            routerMethod(from, path.substring(path.lastIndexOf("/") + 1), bundle);
        } else if (path.startsWith(RouterPath.PATH_WEB)) {
            // The target page comes from the "url" query parameter, and routerH5 does nothing if
            // it is missing.
            String newUrl = bundle.getString("url");
            bundle.remove("url");
            routerH5(from, newUrl, bundle);
        } else if (path.startsWith(RouterPath.PATH_REACT)) {
            routerRN(from, path.substring(RouterPath.PATH_REACT.length()), bundle);
        } else if (routerMap.containsKey(path)) {
            routerNative(from, path, bundle);
        } else {
            return;
        }

        // openStyle may arrive as a string from the query or as an int from the caller's bundle.
        // getString returns null for an int value, so the int is read instead. A non-numeric
        // string such as "x" throws and leaves style at 0.
        int style = 0;
        try {
            String openStyle = bundle.getString(RouterPath.OPEN_STYLE);
            if(TextUtils.isEmpty(openStyle)){
                openStyle = ""+ bundle.getInt(RouterPath.OPEN_STYLE, 0);
            }

            style = Integer.parseInt(openStyle);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // Runs after the new activity has been started, so the transition applies to that start.
        pushAnim(from,style);

    }


    /**
     * 出栈操作
     */
    public static void pop(Activity activity, int style) {
        // Skipping an activity that is already finishing keeps repeated calls from replaying the
        // animation.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            popAnim(activity,style);
        }
    }

    /**
     * Style codes are 2 for none, 3 for fade and 1 for bottom; any other value, including 0,
     * slides in from the right.
     */
    public static void pushAnim(Activity activity, int style) {
        if (activity == null) {
            return;
        }
        if(style == 2){//无动画
            activity.overridePendingTransition(0, 0);
        }else if (style == 3) {//渐淡显示
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (style == 1) {//底部弹出
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        } else {//默认右侧进入
            activity.overridePendingTransition(R.anim.right_in, R.anim.fade_out);
        }
    }

    /**
     * Uses the same codes as pushAnim, with exit animations that match each entry animation.
     */
    public static void popAnim(Activity activity, int style) {
        if (activity == null) {
            return;
        }

        if(style == 2){//无动画
            activity.overridePendingTransition(0, 0);
        }else if (style == 3) {//渐淡显示
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (style == 1) {//底部弹出
            activity.overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
        } else {//默认右侧进入
            activity.overridePendingTransition(R.anim.fade_in, R.anim.right_out);
        }
    }


    /**
     * 路由到 main
     */
    public static void routerMain(Activity from, String tabId, Bundle props) {
        MainActivity.startActivity(from, tabId, props);
    }

    /**
     * 路由到 h5
     */
    public static void routerH5(Activity from, String url, Bundle props) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebActivity.startActivity(from, url, props);
    }

    /**
     * 路由到 rn 页面
     */
    public static void routerRN(Activity from, String page, Bundle props) {

        if (TextUtils.isEmpty(page)) {
            return;
        }
        RNActivity.startActivity(from, page, props);
    }

    /**
     * 路由到native 页面
     */
    public static void routerNative(Activity from, String page, Bundle props) {
        // Pages not registered through initRouter are ignored.
        Class aClass = routerMap.get(page);
        if (aClass == null) {
            return;
        }
        try {
            Intent intent = new Intent(from, aClass);
            intent.putExtras(props);
            // A positive request code sends the result back to from; otherwise a plain start is
            // used.
            int requestCode = getRequestCode(props);
            if (requestCode > 0) {
                from.startActivityForResult(intent, requestCode);
            } else {
                from.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 路由到native method
     */
    public static void routerMethod(Context from, String method, Bundle props) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        // Method names other than openApp and openTel are ignored.
        switch (method) {//暂时定义两个
            case "openApp"://打开三方网址 link = 网址
                try {
                    // A null props or link throws inside the try and is only printed.
                    String link = props.getString("link");
                    from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openTel":// 打开电话 tel = 号码
                try {
                    String tel = props.getString("tel");
                    from.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            default:

                break;
        }
    }


    public static void toActionView(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return;
        }
        // Unlike routerMethod, this start is not wrapped in a try, so a failure to resolve the
        // intent reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);

    }


    /**
     * An int 5 gives 5. A string "7" reads as 0 through getInt and then parses to 7. A string
     * "abc" throws, is printed, and 0 is returned, which leads to a plain start.
     */
    private static int getRequestCode(Bundle props) {
        int requestCode = 0;

        if (props == null) return requestCode;

        try {
            requestCode = props.getInt(RouterPath.REQUEST_CODE_KEY);
            if (requestCode == 0) {
                String request = props.getString(RouterPath.REQUEST_CODE_KEY);
                if (!TextUtils.isEmpty(request)) {
                    requestCode = Integer.parseInt(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestCode;

    }

    /**
     * 注册activity
     */
    public static void addActivity(BaseActivity activity) {
        // There is no duplicate check here, and removeActivity removes only one occurrence.
        activityList.add(activity);
    }

    /**
     * 移除 activity
     */
    public static void removeActivity(BaseActivity activity) {
        if (activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }

    /**
     * 获取当前 activity
     */
    public static BaseActivity getCurActivity() {
        // Returns null when no activity is registered.
        int size = activityList.size();

        if (size > 0) {
            return activityList.get(size - 1);
        }
        return null;
    }

    public static MainActivity getMainActivity(){
        // Returns the first MainActivity in registration order, or null if there is none.
        for(Activity a : activityList){
            if( a instanceof MainActivity){
                return (MainActivity) a;
            }
        }
        return null;
    }

    public static void closeMainActivity(){
        MainActivity m = getMainActivity();
        if(m != null){
            m.finish();
        }
    }

    /**
     * 获取 activity 集合
     */
    public static List<BaseActivity> getAllActivityList() {
        // The live list is returned, so any change the caller makes alters the registry.
        return activityList;
    }

    /**
     * 获取最后几个 activity
     */
    public static List<BaseActivity> getLastActivityList(int size) {
        // Returns a view of the last size entries, backed by the registry. It returns null when
        // size is not positive or not smaller than the count: with 5 activities, size 2 gives
        // entries 3 and 4 (0-based), while size 5 gives null.
        List<BaseActivity> subList = null;
        int length = activityList.size();
        if (size > 0 && size < length) {
            subList = activityList.subList(length - size, length);
        }
        return subList;
    }

    /**
     * 退出所有 activity
     *
     * @param exceptActivity 除了
     */
    public static void exitAllActivityExceptSpecify(Activity exceptActivity) {
        try {
            // An exception stops the loop and is printed, leaving the later activities open.
            for (Activity activity : activityList) {
                if (activity == null) {
                    continue;
                }
                if (activity != exceptActivity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface NativeCallback {

    }

    public static void setErrorAll(){
        // Each registered RNActivity switches to the error status.
        for(BaseActivity base:activityList){
            if(base instanceof RNActivity){
                RNActivity r = (RNActivity)base;
                r.loadError(StatusLayout.Status.Error);
            }
        }
    }

    public static void reCreateAll(){
        for(BaseActivity base:activityList){
            // The check holds for every non-null entry, so all registered activities are recreated
            // and null entries are skipped.
            if(base instanceof BaseActivity){
                base.recreate();
            }
        }
    }
}
