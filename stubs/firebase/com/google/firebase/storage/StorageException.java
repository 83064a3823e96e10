// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which needs
// Google's servers: the exception a failed upload or download-URL task holds.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
