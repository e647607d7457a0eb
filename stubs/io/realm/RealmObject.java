// Stand-in for Realm Java's io.realm.RealmObject. Realm needs Android native libraries that no JVM
// here can load, so stubs/io/realm holds a small in-memory store instead (see Realm.java). The
// stored models extend this class; it has no members because the callers use none.
package io.realm;

/**
 * Realm's own RealmObject has deleteFromRealm, isValid and isManaged.
 */
public abstract class RealmObject {
}
