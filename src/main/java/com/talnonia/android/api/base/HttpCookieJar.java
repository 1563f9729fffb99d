/*
 * Puts a swappable inner CookieJar in front of PersistentCookieJar. Saves and loads are forwarded
 * to the inner jar set through setCookieJar. While no inner jar is set, cookies from responses are
 * dropped and requests get no cookies. Loaded cookies are filtered so that only those usable in an
 * HTTP header pass.
 */
package com.talnonia.android.api.base;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class HttpCookieJar extends PersistentCookieJar {
    public static final long MAX_DATE =  253402300799999L ; //9999-12-31 23:59:59
    private CookieJar cookieJar = null;

    public HttpCookieJar(CookieCache cache, CookiePersistor persistor) {
        super(cache, persistor);
    }

    public void setCookieJar(CookieJar cookieJar) {
        this.cookieJar = cookieJar;
    }

    public void removeCookieJar() {
        this.cookieJar = null;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieJar != null) {
            cookieJar.saveFromResponse(url, cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (cookieJar != null) {
            List<Cookie> cookies = cookieJar.loadForRequest(url);
            List<Cookie> validCookies = new ArrayList<>();

            // Headers.Builder.add throws IllegalArgumentException when a name or value has
            // characters a header cannot hold; such cookies are skipped so that building the
            // Cookie header does not fail.
            for (Cookie cookie : cookies) {
                try {
                    new Headers.Builder().add(cookie.name(), cookie.value());
                    validCookies.add(cookie);
                } catch (IllegalArgumentException e) {
                }
            }

            return validCookies;
        } else {
            return Collections.emptyList();
        }
    }
}
