// Stand-in for Firebase Realtime Database's com.google.firebase.database.ValueEventListener (see
// FirebaseDatabase.java for why): told the value read at a path, or why it could not be read.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
