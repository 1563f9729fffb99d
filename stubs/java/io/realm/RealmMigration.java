/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): called when a database file
 * written with an older schema version is opened with a newer RealmConfiguration.schemaVersion.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
