/*
 * Stand-in for PersistentCookieJar (com.franmontiel, not served): the in-memory cookie store.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    /** Adds the cookies, replacing stored ones with the same name, domain, path and flags. */
    void addAll(Collection<Cookie> cookies);
}
