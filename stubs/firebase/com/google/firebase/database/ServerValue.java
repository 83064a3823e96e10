// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: the server-side timestamp placeholder. The stand-in replaces it with
// System.currentTimeMillis() (a Long) at the moment it is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP =
            Collections.unmodifiableMap(Collections.singletonMap(".sv", "timestamp"));

    private ServerValue() {
    }
}
