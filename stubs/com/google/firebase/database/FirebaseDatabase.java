// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase. The
// library is not served here and needs Google services, so this is a small client of the project's
// stand-in server (stubs/standin), which holds the values at their paths.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // Unlike Firebase, paths holding '.', '#', '$', '[' or ']' are not refused.
        return new DatabaseReference(path);
    }
}
