// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: an in-process JSON-like tree (LocalTree) shared by every reference in this JVM.
package com.google.firebase.database;

/**
 * Only the root reference is offered; the real class also has getReference(String) and
 * getReferenceFromUrl(String).
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** No-op: the stand-in's tree lives in memory for the life of the JVM. */
    public void setPersistenceEnabled(boolean enabled) {
    }
}
