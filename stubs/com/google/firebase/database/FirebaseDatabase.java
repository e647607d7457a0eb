// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase. The
// library is not served here and needs Google services, so this is a small client of the project's
// stand-in server (stubs/standin), which holds the values at their paths. Names as the callers use
// them: b = getInstance, c = getReference.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** getInstance */
    public static FirebaseDatabase b() {
        return INSTANCE;
    }

    /** getReference */
    public DatabaseReference c(String path) {
        return new DatabaseReference(path);
    }
}
