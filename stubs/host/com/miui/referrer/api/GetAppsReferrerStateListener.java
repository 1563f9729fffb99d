package com.miui.referrer.api;

/**
 * Host stand-in: AppsFlyer's optional Xiaomi referrer client is not served. A device loads
 * AppsFlyer's classes that name this type lazily; the JVM's verifier needs the type to exist.
 * AppsFlyer finds no client and goes on without it, as on a device without that library.
 */
public interface GetAppsReferrerStateListener {
}
