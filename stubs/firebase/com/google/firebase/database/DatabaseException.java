// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: the unchecked exception thrown for bad paths, unsupported values and failed
// conversions in DataSnapshot.getValue(Class).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
