// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot (see
// FirebaseDatabase.java for why): the value read at a path.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A String, Number, Boolean, org.json object or array, or null. */
    public Object getValue() {
        // Firebase gives a Map, List, String, Long, Double or Boolean here.
        return value;
    }
}
