// Stand-in for Realm Java's io.realm.RealmQuery (see Realm.java for why): equality filters on the
// named fields of one model class, read by reflection, and findAll. Names as the callers use them:
// c = equalTo, d = findAll; the minifier folded the field into a (a link's "enabled") and
// b (a series' "seriesId").
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> filters = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        field(clazz, field);
        filters.put(field, value);
        return this;
    }

    /** equalTo */
    public RealmQuery<E> c(String field, Object value) {
        return equalTo(field, value);
    }

    /** equalTo("enabled", enabled) */
    public RealmQuery<E> a(Boolean enabled) {
        return equalTo("enabled", enabled);
    }

    /** equalTo("seriesId", seriesId) */
    public RealmQuery<E> b(int seriesId) {
        return equalTo("seriesId", seriesId);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, new LinkedHashMap<>(filters));
    }

    /** findAll */
    public RealmResults<E> d() {
        return findAll();
    }

    /** Equal values, or values of different types with the same text (an id as int or String). */
    static boolean matches(Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        // Realm throws IllegalArgumentException for a value whose type doesn't fit the field; this
        // stub compares by text instead, so 5 matches "5".
        return stored.equals(wanted) || String.valueOf(stored).equals(String.valueOf(wanted));
    }

    /** The value of the named field (or of its camelCase spelling: stream_id -> streamId). */
    static Object fieldValue(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> clazz, String name) {
        String camel = java.util.regex.Pattern.compile("_([a-z0-9])").matcher(name)
                .replaceAll(m -> m.group(1).toUpperCase());
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (String candidate : new String[]{name, camel}) {
                try {
                    Field field = c.getDeclaredField(candidate);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException e) {
                    // try the other spelling, then the superclass
                }
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in "
                + clazz.getSimpleName());
    }
}
