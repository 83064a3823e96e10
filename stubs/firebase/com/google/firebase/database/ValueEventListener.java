// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: callback for the whole value at a location (see LocalTree for the in-process tree).
package com.google.firebase.database;

public interface ValueEventListener {

    /** Called on the main thread with the current value, then again after every change. */
    void onDataChange(DataSnapshot snapshot);

    /** Never called by the stand-in (its local tree has no permission checks). */
    void onCancelled(DatabaseError error);
}
