// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: an error reported to listeners. The in-process tree never fails, so the
// stand-in itself never creates one; the type exists for the callers' signatures.
package com.google.firebase.database;

/**
 * Holds only a message: it has no getCode(), getDetails() or error-code constants as the real
 * class does.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
