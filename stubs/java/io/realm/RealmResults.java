/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): the managed objects a query
 * found. Deleting through the results removes the objects from the stored data and from these
 * results.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(List<E> found) {
        super(found);
    }

    public boolean deleteAllFromRealm() {
        if (isEmpty()) return false;
        for (E object : this) {
            object.deleteFromRealm();
        }
        clear();
        return true;
    }

    public boolean deleteLastFromRealm() {
        if (isEmpty()) return false;
        remove(size() - 1).deleteFromRealm();
        return true;
    }
}
