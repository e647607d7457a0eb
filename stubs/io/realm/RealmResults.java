// Stand-in for Realm Java's io.realm.RealmResults (see Realm.java for why). Like Realm's, the
// results are live: each read re-runs the query on the store, so objects stored or deleted later
// show. Deleting names as the callers use them: c = deleteAllFromRealm, d = deleteFirstFromRealm.
package io.realm;

import java.util.AbstractList;
import java.util.List;
import java.util.Map;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> filters;

    RealmResults(Realm realm, Class<E> clazz, Map<String, Object> filters) {
        this.realm = realm;
        this.clazz = clazz;
        this.filters = filters;
    }

    private List<Object> rows() {
        return realm.select(clazz, filters);
    }

    @Override
    public E get(int index) {
        return clazz.cast(rows().get(index));
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Realm throws IllegalStateException here outside a write transaction; this stub deletes at
     * once.
     */
    public boolean deleteAllFromRealm() {
        List<Object> rows = rows();
        realm.remove(clazz, rows);
        return !rows.isEmpty();
    }

    /** deleteAllFromRealm */
    public boolean c() {
        return deleteAllFromRealm();
    }

    /** deleteFirstFromRealm */
    public boolean d() {
        List<Object> rows = rows();
        if (rows.isEmpty()) {
            return false;
        }
        realm.remove(clazz, rows.subList(0, 1));
        return true;
    }
}
