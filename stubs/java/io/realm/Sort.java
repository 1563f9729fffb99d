/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): the order of RealmQuery.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
