// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which needs Google's
// servers: one generated registration token per JVM.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        token = randomText(random, 11) + ":APA91b" + randomText(random, 134);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The same token for every call in this JVM. */
    public String getToken() {
        // Never null here, unlike the library, whose getToken() returns null while the token is
        // still being fetched.
        return token;
    }

    private static String randomText(SecureRandom random, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
