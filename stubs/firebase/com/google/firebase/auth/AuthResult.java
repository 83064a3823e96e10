// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which needs Google's
// servers: the result of a successful sign-in or account creation.
package com.google.firebase.auth;

/**
 * Only getUser(); the real result also offers getAdditionalUserInfo() and getCredential().
 */
public interface AuthResult {

    FirebaseUser getUser();
}
