/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): base of the stored model classes.
 * An object read from or copied into a Realm is managed: it belongs to the stored data until
 * deleted.
 */
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        store.remove(this);
    }
}
