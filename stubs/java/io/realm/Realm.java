/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): the database. Objects are kept in
 * memory, shared by every instance of one configuration, and written as JSON (Gson, @Ignore fields
 * left out) to the configuration's file under the app's files folder at each commit, so they
 * survive restarts. Writers take turns between beginTransaction and commitTransaction.
 */
package io.realm;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmError;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps each database file's objects in memory in a Store shared by every Realm opened on that
 * file, loads a class's objects on its first query and writes every loaded table to the file at
 * each commit. Unlike Realm, instances here are not tied to the thread that opened them, and
 * managed objects are plain instances of the model classes rather than generated proxies.
 */
public class Realm implements Closeable {
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final Store mStore;
    private boolean mClosed;

    private Realm(Store store) {
        mStore = store;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    /**
     * Both init and setDefaultConfiguration must run first in this stub, unlike Realm, where init
     * alone already sets a default configuration.
     */
    public static Realm getDefaultInstance() {
        if (sContext == null || sDefaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) and Realm.setDefaultConfiguration() first.");
        }
        File file = new File(sContext.getFilesDir(), sDefaultConfiguration.name);
        synchronized (STORES) {
            Store store = STORES.get(file.getAbsolutePath());
            if (store == null) {
                store = new Store(file, sDefaultConfiguration);
                STORES.put(file.getAbsolutePath(), store);
            }
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(mStore, clazz);
    }

    public void beginTransaction() {
        mStore.writeLock.lock();
    }

    public void commitTransaction() {
        try {
            mStore.save();
        } finally {
            mStore.writeLock.unlock();
        }
    }

    /**
     * Neither copy method nor delete checks here that a transaction is open, unlike Realm, which
     * throws IllegalStateException for writes outside beginTransaction and commitTransaction.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return put(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(put(object, false));
        }
        return managed;
    }

    /** Detached copies: changing them does not change the stored data. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add((E) GSON.fromJson(GSON.toJsonTree(object), object.getClass()));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (mStore) {
            List<RealmObject> table = mStore.table(clazz);
            for (RealmObject object : table) {
                object.store = null;
            }
            table.clear();
        }
    }

    @Override
    public void close() {
        // Only sets the flag: a closed instance keeps working here, unlike Realm, which throws
        // IllegalStateException when a closed instance is used.
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /** Stores a copy of an unmanaged object; with update, it replaces the one with its primary key. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E put(E object, boolean update) {
        if (object.store == mStore) return object;
        Class<?> clazz = object.getClass();
        Field primaryKey = null;
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) primaryKey = field(clazz, f.getName());
        }
        if (primaryKey == null && update) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey, so it cannot be updated.");
        }
        E copy = (E) GSON.fromJson(GSON.toJsonTree(object), clazz);
        synchronized (mStore) {
            List<RealmObject> table = mStore.table(clazz);
            int index = -1;
            for (int i = 0; primaryKey != null && i < table.size(); i++) {
                if (Objects.equals(value(primaryKey, table.get(i)), value(primaryKey, object))) index = i;
            }
            if (index >= 0 && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + value(primaryKey, object));
            }
            if (index >= 0) {
                table.set(index, copy).store = null;
            } else {
                table.add(copy);
            }
            copy.store = mStore;
        }
        return copy;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + name, e);
        }
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data of one database file: the read classes as managed objects, the others as JSON. */
    static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        private final File mFile;
        private final long mVersion;
        private final JsonObject mJson;
        private final Map<Class<?>, List<RealmObject>> mTables = new HashMap<>();

        Store(File file, RealmConfiguration configuration) {
            mFile = file;
            mVersion = configuration.schemaVersion;
            JsonObject root;
            try {
                root = file.exists() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : null;
            } catch (IOException | RuntimeException e) {
                throw new RealmError("Cannot read " + file, e);
            }
            mJson = root == null ? new JsonObject() : root.getAsJsonObject("classes");
            long oldVersion = root == null ? mVersion : root.get("version").getAsLong();
            // A file written with a higher schema version than the configured one opens without
            // complaint here, unlike Realm, which throws.
            if (oldVersion < mVersion && configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(), oldVersion, mVersion);
                save();
            }
        }

        synchronized List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = mTables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                JsonArray stored = mJson.getAsJsonArray(clazz.getName());
                if (stored != null) {
                    for (JsonElement element : stored) {
                        RealmObject object = (RealmObject) GSON.fromJson(element, clazz);
                        object.store = this;
                        table.add(object);
                    }
                }
                mTables.put(clazz, table);
            }
            return table;
        }

        synchronized void remove(RealmObject object) {
            table(object.getClass()).remove(object);
            object.store = null;
        }

        synchronized void save() {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : mTables.entrySet()) {
                JsonArray array = new JsonArray();
                for (RealmObject object : entry.getValue()) {
                    array.add(GSON.toJsonTree(object));
                }
                mJson.add(entry.getKey().getName(), array);
            }
            JsonObject root = new JsonObject();
            root.addProperty("version", mVersion);
            root.add("classes", mJson);
            File temp = new File(mFile.getPath() + ".tmp");
            try {
                Files.write(temp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
                Files.move(temp.toPath(), mFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new RealmError("Cannot write " + mFile, e);
            }
        }
    }
}
