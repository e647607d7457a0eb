// Stand-in for Realm Java's io.realm.Realm. Realm needs Android native libraries that no JVM here
// can load, so this is an in-memory store: one list of objects per model class, shared by the one
// default instance, living as long as the process. Members keep the names the callers use: the
// minifier's letters (j, n, f, g, h, i) beside the real names (getDefaultInstance, where, ...).
// Storing an object whose key field equals a stored one's replaces it (KEYS below).
// deleteAll() empties the store (tests call it for a fresh store).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /** A unit of work run by i / executeTransaction. */
    public interface Transaction {
        void execute();
    }

    /** Key field of each stored model (by simple class name); others are only appended. */
    private static final Map<String, String> KEYS = Map.of(
            "Realm_fvrt_channals", "stream_id",
            "Realm_Fvrt_Movies", "stream_id",
            "Realm_Fvrt_Season", "seriesId",
            "Realm_Valid_Link", "link");

    private static final Realm DEFAULT = new Realm();

    private final Map<Class<?>, List<Object>> store = new HashMap<>();

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    /** getDefaultInstance */
    public static Realm j() {
        return DEFAULT;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** where */
    public <E> RealmQuery<E> n(Class<E> clazz) {
        return where(clazz);
    }

    /**
     * Empty in this stub; in Realm, writes outside a begun transaction throw
     * IllegalStateException, which this stub never checks.
     */
    public void beginTransaction() {
    }

    /** beginTransaction */
    public void f() {
    }

    public void commitTransaction() {
    }

    /** commitTransaction */
    public void g() {
    }

    /** Stores the object, replacing a stored one of its class with the same key field value. */
    public synchronized <E> E copyToRealm(E object) {
        List<Object> rows = rows(object.getClass());
        String key = KEYS.get(object.getClass().getSimpleName());
        if (key != null) {
            Object value = RealmQuery.fieldValue(object, key);
            for (int index = 0; index < rows.size(); index++) {
                if (RealmQuery.matches(RealmQuery.fieldValue(rows.get(index), key), value)) {
                    rows.set(index, object);
                    return object;
                }
            }
        }
        rows.add(object);
        return object;
    }

    /** copyToRealm */
    public <E> E h(E object) {
        return copyToRealm(object);
    }

    public void executeTransaction(Transaction transaction) {
        // Realm cancels the transaction when execute throws; nothing here rolls back a partial
        // change.
        transaction.execute();
    }

    /** executeTransaction */
    public void i(Transaction transaction) {
        transaction.execute();
    }

    /** The store lives as long as the process, so closing an instance keeps it. */
    public void close() {
    }

    /** Empties the whole store. */
    public synchronized void deleteAll() {
        store.clear();
    }

    synchronized List<Object> rows(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /** The stored objects of a class that pass every filter, in storing order. */
    synchronized List<Object> select(Class<?> clazz, Map<String, Object> filters) {
        List<Object> selected = new ArrayList<>();
        for (Object row : rows(clazz)) {
            boolean keep = true;
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                keep &= RealmQuery.matches(RealmQuery.fieldValue(row, filter.getKey()), filter.getValue());
            }
            if (keep) {
                selected.add(row);
            }
        }
        return selected;
    }

    synchronized void remove(Class<?> clazz, List<Object> objects) {
        rows(clazz).removeIf(row -> objects.stream().anyMatch(o -> o == row));
    }
}
