/*
 * Realm migration registered by DBManager: Realm calls migrate when the stored schema version
 * differs from DBManager.schemaVersion, and here it logs both versions and fetches the schema.
 */
package com.talnonia.android.third.db;

import com.talnonia.android.util.L;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MigrationManager implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        L.v("DB=====> oldVersion:" + oldVersion + " newVersion:" + newVersion);
        RealmSchema schema = realm.getSchema();
    }
}
