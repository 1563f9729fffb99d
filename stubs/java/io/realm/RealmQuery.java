/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): finds the stored objects of one
 * class whose fields equal the given values, optionally sorted by a field.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Filters one class's loaded objects by reflection, keeping those whose fields all equal the given
 * values, then sorts the matches.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm.Store mStore;
    private final Class<E> mClass;
    private final Map<Field, Object> mEquals = new LinkedHashMap<>();
    private Field mSortField;
    private Sort mSortOrder;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        mEquals.put(Realm.field(mClass, fieldName), value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        mSortField = Realm.field(mClass, fieldName);
        mSortOrder = sortOrder;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAll() {
        // The results are a list filled once, unlike Realm's RealmResults, which update as the
        // stored data changes.
        List<E> found = new ArrayList<>();
        synchronized (mStore) {
            for (RealmObject object : mStore.table(mClass)) {
                boolean match = true;
                for (Map.Entry<Field, Object> entry : mEquals.entrySet()) {
                    match &= Objects.equals(Realm.value(entry.getKey(), object), entry.getValue());
                }
                if (match) found.add((E) object);
            }
        }
        if (mSortField != null) {
            int sign = mSortOrder == Sort.DESCENDING ? -1 : 1;
            found.sort((a, b) -> {
                Comparable x = (Comparable) Realm.value(mSortField, a);
                Comparable y = (Comparable) Realm.value(mSortField, b);
                return sign * (x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y));
            });
        }
        return new RealmResults<>(found);
    }
}
