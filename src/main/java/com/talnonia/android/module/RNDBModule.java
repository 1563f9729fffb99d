/*
 * Each bridge method wraps one DBManager call in a try block and settles the JS promise exactly
 * once: resolve with true or the read data, or reject with code "-1" and the exception's message.
 * Reads turn each RNDBInfo into a plain JS object through toMap, so JS never sees the Realm object
 * itself.
 */
package com.talnonia.android.module;

import com.talnonia.android.bean.RNDBInfo;
import com.talnonia.android.third.db.DBManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A key/value store for JS in the app's Realm: records {key, type, data, time}, key unique; saving
 * an existing key replaces it and stamps the time.
 */
public class RNDBModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "db";

    public RNDBModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    @ReactMethod
    public void save(String key, String type, String data, Promise promise) {
        try {
            // The time is the wall-clock milliseconds at the moment of this call, not a value from
            // JS.
            DBManager.save(new RNDBInfo(key, type, data, System.currentTimeMillis()));
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", e.getMessage());
        }
    }

    /**
     * items: [{key, type, data}], written in one transaction.
     */
    @ReactMethod
    public void saveAll(ReadableArray items, Promise promise) {
        try {
            List<RNDBInfo> infos = new ArrayList<>();
            // An empty array builds an empty list and still resolves true. Each item reads the
            // clock separately, so items in one batch can differ by a few milliseconds.
            for (int i = 0; i < items.size(); i++) {
                ReadableMap item = items.getMap(i);
                // A null item makes item.getString throw, so the catch rejects before
                // DBManager.saveAll runs and nothing from the batch is written.
                infos.add(new RNDBInfo(item.getString("key"), item.getString("type"), item.getString("data"),
                        System.currentTimeMillis()));
            }
            DBManager.saveAll(infos);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", e.getMessage());
        }
    }

    /**
     * Resolves the record with this key, or null.
     */
    @ReactMethod
    public void getBy(String key, Promise promise) {
        try {
            // The query matches on the "key" field, and only the first match is used because keys
            // are unique.
            List<RNDBInfo> infos = DBManager.getBy(RNDBInfo.class, "key", key);
            promise.resolve(infos.isEmpty() ? null : toMap(infos.get(0)));
        } catch (Exception e) {
            promise.reject("-1", e.getMessage());
        }
    }

    @ReactMethod
    public void getAll(Promise promise) {
        try {
            WritableArray array = Arguments.createArray();
            // An empty table resolves an empty array, not null.
            for (RNDBInfo info : DBManager.getAll(RNDBInfo.class)) {
                array.pushMap(toMap(info));
            }
            promise.resolve(array);
        } catch (Exception e) {
            promise.reject("-1", e.getMessage());
        }
    }

    @ReactMethod
    public void deleteAll(Promise promise) {
        try {
            // Removes every RNDBInfo record, not just those saved by one caller.
            DBManager.delete(RNDBInfo.class);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", e.getMessage());
        }
    }

    private static WritableMap toMap(RNDBInfo info) {
        WritableMap map = Arguments.createMap();
        map.putString("key", info.getKey());
        map.putString("type", info.getType());
        map.putString("data", info.getData());
        // The long millisecond time goes out as a double because JS numbers are doubles; values
        // around 10^12 are far below 2^53, so they convert exactly.
        map.putDouble("time", info.getTime());
        return map;
    }
}
