// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: a location in the in-process tree that can be listened to. Children always
// come in key order (integer-like keys first, numerically, then the others as strings).
package com.google.firebase.database;

public class Query {

    /** Slash-separated path from the root, without leading or trailing slash; "" is the root. */
    final String path;

    Query(String path) {
        this.path = path;
    }

    /**
     * Delivers the current value on the main looper, then the new value after every change at,
     * under or above this location. Returns the listener, for removeEventListener.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.INSTANCE.addValueListener(path, listener, false);
        return listener;
    }

    /** Delivers the current value once, on the main looper. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalTree.INSTANCE.addValueListener(path, listener, true);
    }

    /**
     * Delivers onChildAdded for every existing child (in key order) on the main looper, then
     * child events after every change. Returns the listener.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalTree.INSTANCE.addChildListener(path, listener);
        return listener;
    }

    /** Removes the listener from this location; events not yet delivered are dropped. */
    public void removeEventListener(ValueEventListener listener) {
        LocalTree.INSTANCE.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalTree.INSTANCE.removeListener(path, listener);
    }

    /** No-op: everything is always in memory. */
    public void keepSynced(boolean keepSynced) {
    }
}
