package com.google.firebase.database;

/**
 * Part of the Firebase database stand-in: gets the value read once at a reference.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
