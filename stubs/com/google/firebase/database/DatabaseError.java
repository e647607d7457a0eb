// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError (see
// FirebaseDatabase.java for why): why a read was cancelled.
package com.google.firebase.database;

/**
 * Firebase's DatabaseError also has getCode, getMessage and toException.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
