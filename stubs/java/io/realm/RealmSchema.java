/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): the schema seen by a migration.
 * Objects are stored as the JSON of their model classes, so the schema is those classes and carries
 * no state of its own.
 */
package io.realm;

public class RealmSchema {
    RealmSchema() {
    }
}
