/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): the database as handed to a
 * RealmMigration.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema mSchema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return mSchema;
    }
}
