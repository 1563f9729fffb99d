/*
 * Wraps a single default Realm whose file name comes from Project.projectKey, and initDb must run
 * before any other method. Each other method opens the default instance, does one query or one
 * write transaction, and closes it again. Reads return detached copies, so callers can keep using
 * the objects after the Realm is closed.
 */
package com.talnonia.android.third.db;

import android.app.Application;

import com.talnonia.android.base.Project;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.util.List;

public class DBManager {
    /**
     * Stored schema version. Raising it makes Realm call MigrationManager.migrate with the old and
     * new numbers on the next open.
     */
    public static final long schemaVersion = 1;

    public static void initDb(Application app) {
        //配置数据库名
        String DB_NAME = Project.projectKey + "-db.realm";
        // Realm.init must come before setDefaultConfiguration and before every getDefaultInstance
        // call in this class.
        Realm.init(app);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(DB_NAME)
                .schemaVersion(schemaVersion)
                .migration(new MigrationManager())
                .build());
    }

    public static <T extends RealmObject> List<T> getAll(Class<T> clazz) {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the results, which is what keeps them usable after the close
        // below.
        List<T> result = realm.copyFromRealm(realm.where(clazz).findAll());
        realm.close();
        return result;
    }

    public static <T extends RealmObject> List<T> getBy(Class<T> clazz, String fieldName, String value) {
        Realm realm = Realm.getDefaultInstance();
        List<T> result = realm.copyFromRealm(realm.where(clazz).equalTo(fieldName, value).findAll());
        realm.close();
        return result;
    }

    /**
     * copyToRealmOrUpdate inserts or replaces by primary key, so saved classes need one; Realm
     * rejects classes without one.
     */
    public static <T extends RealmObject> void save(T model) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(model);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * All models are written in one transaction, so they become visible together at a single
     * commit.
     */
    public static <T extends RealmObject> void saveAll(List<T> models) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (T model : models) {
            realm.copyToRealmOrUpdate(model);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Removes every stored object of the given class, not a filtered subset.
     */
    public static void delete(Class clazz) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(clazz);
        realm.commitTransaction();
        realm.close();
    }
}
