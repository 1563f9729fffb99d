/*
 * Constants for building and matching in-app routes: URL schemes, the deep-link domains, the path
 * prefixes that RouterUtil.router dispatches on, bundle keys, and page paths for React Native and
 * native screens.
 */
package com.talnonia.android.router;

import com.talnonia.android.base.Project;

/**
 * 路由协议定义文件.
 */

public class RouterPath {

    public static final  String SCHEME_HTTP   = "http";
    public static final  String SCHEME_HTTPS  = "https";
    /**
     * The project key acts as the URI scheme of in-app deep links.
     */
    public static final  String DOMAIN        = Project.projectKey + "://www.talnonia.com";
    /**
     * RouterUtil.routerDeepLink discards links that start with this prefix.
     */
    public static final  String DOMAIN_ONELINK = "https://" + Project.projectKey + ".onelink.me";
    public static final  String PATH_HOME      = "main";
    public static final  String PATH_REACT     = "react/";
    public static final  String PATH_NATIVE_METHOD = "native/";
    public static final  String PATH_WEB       = "web";
    //页面动画类型
    public static final String OPEN_STYLE = "openStyle";
    //requestCode
    public static final String REQUEST_CODE_KEY = "requestCode";

    /*RN 相关*/
    public static class MAIN {
        /**
         * Each value carries the "react/" prefix, so router sends it to routerRN with the prefix
         * removed; for example "react/goods/search" opens page "goods/search".
         */
        public static final String HOME         = PATH_REACT + "home";
        public static final String SEARCH       = PATH_REACT + "goods/search";
        public static final String CART         = PATH_REACT + "cart";
        public static final String ACCOUNT      = PATH_REACT + "account";
        public static final String FLASH_SALE   = PATH_REACT + "goods/news";
    }

    /**
     * Keys for native routes; initRouter registers PAGE_DEBUG in debug builds and PAGE_Solvvy.
     */
    public static class PATH {
        //debug api 配置页路由
        public static final String PAGE_DEBUG = "debug";
        //按商品落地页路由
        public static final String PAGE_GoodsList = "goods/list";
        //solvvy web 页路由
        public static final String PAGE_Solvvy = "solvvy/web";
        //sizeguide
        public static final String PAGE_Guide = "goods/guide";
    }
}
