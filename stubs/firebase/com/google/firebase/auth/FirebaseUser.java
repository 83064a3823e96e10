// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which needs Google's
// servers: an account of the in-memory account list kept by FirebaseAuth.
package com.google.firebase.auth;

/**
 * A concrete class with only a uid and an email; the real FirebaseUser is abstract and also has
 * profile, provider and token methods.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** A generated 28-character id, fixed for the account. */
    public String getUid() {
        return uid;
    }

    /** The email the account was created with, in lower case. */
    public String getEmail() {
        return email;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FirebaseUser && ((FirebaseUser) other).uid.equals(uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + ", " + email + "}";
    }
}
