/*
 * Builds one shared OkHttpClient and hands out Retrofit service proxies that run on it. The
 * singleton comes from a holder class on the first getInstance call. Its constructor runs
 * initOkHttpClient(true, true), which also stores the two cookie jars that the getters return.
 * Each service call builds a fresh Retrofit with Gson conversion and RxJava call adapters, but all
 * of them share this client's pool, dispatcher, interceptors and cookies.
 */
package com.talnonia.android.api.base;

import com.talnonia.android.base.BMApplication;
import com.talnonia.android.util.ApiUrlUtil;
import com.facebook.react.modules.network.CookieJarContainer;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api框架
 */
public class Api{
    /**
     * 网络连接以及读写超时时间（秒）
     */
    public static final int DEFAULT_TIMEOUT = 20;

    //okhttp单例
    private OkHttpClient mOkHttpClient;

    /**
     * 获取单例
     */
    public static Api getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM runs this holder's initializer only when getInstance first reads INSTANCE, which
     * gives lazy, thread-safe creation without locking.
     */
    private static class SingletonHolder{
        private static final Api INSTANCE = new Api();
    }

    public Api() {
        mOkHttpClient = initOkHttpClient(true, true);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Retrofit's builder throws IllegalArgumentException for a base URL whose path does not end in
     * '/', so baseHost must end with a slash.
     */
    public <T> T service(Class<T> clazz, String baseHost) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseHost)
                .client(mOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit.create(clazz);
    }

    public <T> T service(Class<T> clazz) {
        // Uses ApiUrlUtil.getApiBaseUrl() as the base and reads it again on each call, so a
        // changed base URL applies to services created afterwards.
        return service(clazz, ApiUrlUtil.getApiBaseUrl());
    }


    /**
     * needLog reaches HttpRequestInterceptor, where it turns request history on.
     */
    public OkHttpClient initOkHttpClient(boolean needLog, boolean needHttp) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        Dispatcher dispatcher = new Dispatcher();
        // Raises OkHttp's limit on concurrent async calls per host from its default of five to 15;
        // calls beyond the limit wait in the dispatcher queue.
        dispatcher.setMaxRequestsPerHost(15);
        CookieJarContainer emptyCookieJar = new CookieJarContainer() {
            @Override
            public void setCookieJar(CookieJar cookieJar) {

            }

            @Override
            public void removeCookieJar() {

            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<>();
            }
        };
        ReactCookieJarContainer reactCookie = new ReactCookieJarContainer();
        mReactCookieJarContainer = reactCookie;
        SetCookieCache cookieCache = new SetCookieCache();
        SharedPrefsCookiePersistor cookiePersistor = new SharedPrefsCookiePersistor(BMApplication.getInstance());
        PersistentCookieJar persistentCookieJar = new HttpCookieJar(cookieCache, cookiePersistor);
        mHttpCookieJar = persistentCookieJar;
        // The builder keeps only the last cookieJar, so needHttp true replaces the React container
        // with mHttpCookieJar, while needHttp false keeps the React container.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS) //设置读数据超时
                .cookieJar(mReactCookieJarContainer)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES)) //5分钟后回收资源
                .dispatcher(dispatcher);
        // Application interceptors run in the order they are added, so HttpRequestInterceptor adds
        // headers and may record history before the logging interceptor sees the request.
        if (needHttp) {
            builder
                    .addInterceptor(new HttpRequestInterceptor(needLog))
                    .addInterceptor(logging)
                    .cookieJar(mHttpCookieJar);
        }
        //处理https
        try {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // A null KeyStore makes the factory use the platform's default trusted CAs, and the
            // first manager it returns is taken as the X509 one.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            // Any failure in this block is printed and skipped, which leaves the builder with
            // OkHttp's default socket factory and trust manager.
            builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    private CookieJar mReactCookieJarContainer;

    public CookieJar getReactCookieJarContainer() {
        return mReactCookieJarContainer;
    }

    private CookieJar mHttpCookieJar;

    public CookieJar getHttpCookieJar() {
        return mHttpCookieJar;
    }
}
