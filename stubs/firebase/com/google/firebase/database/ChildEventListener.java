// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: callback for the children of a location, in key order.
package com.google.firebase.database;

public interface ChildEventListener {

    /** A child appeared; previousChildName is the key just before it, or null when it is first. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    /** The snapshot holds the value the child had before it went. */
    void onChildRemoved(DataSnapshot snapshot);

    /** Never called by the stand-in: children are ordered by key, so they never move. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called by the stand-in. */
    void onCancelled(DatabaseError error);
}
