// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which needs
// Google's servers: a path in the on-disk folder of FirebaseStorage. Uploads are written at once;
// their tasks complete on the Android main looper. Download URLs are file:// Uris of the kept
// files (Picasso loads those).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    /** Slash-separated, no leading or trailing slash; "" is the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; pathString may hold several segments. */
    public StorageReference child(String pathString) {
        // An empty pathString gives this same path and a null one a NullPointerException here,
        // whereas the library rejects both with IllegalArgumentException.
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return new StorageReference(storage, sb.toString());
    }

    /**
     * Copies the file behind uri here: a file:// Uri (or a bare path), or a content:// Uri read
     * through the application's ContentResolver when an application is running.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        // The file is read and copied on the calling thread before putFile returns, unlike the
        // library, which uploads in the background.
        try (InputStream in = open(uri)) {
            store(in);
            task.succeedLater();
        } catch (IOException | RuntimeException e) {
            task.failLater(new StorageException("Upload of " + uri + " failed: " + e.getMessage(), e));
        }
        return task;
    }

    /** Writes bytes here. */
    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            store(new ByteArrayInputStream(bytes));
            task.succeedLater();
        } catch (IOException e) {
            task.failLater(new StorageException("Upload failed: " + e.getMessage(), e));
        }
        return task;
    }

    /** A file:// Uri of the stored file; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = storage.fileFor(path);
        boolean exists = !path.isEmpty() && file.isFile();
        Uri uri = exists ? Uri.fromFile(file) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (exists) {
                source.setResult(uri);
            } else {
                source.setException(new StorageException("Object does not exist at location.",
                        new FileNotFoundException(path)));
            }
        });
        return source.getTask();
    }

    private void store(InputStream in) throws IOException {
        if (path.isEmpty()) {
            throw new IOException("Cannot upload to the root of the bucket");
        }
        File target = storage.fileFor(path);
        File dir = target.getParentFile();
        Files.createDirectories(dir.toPath());
        // Written beside the target, then moved over it, so a reader never sees half a file.
        File temp = File.createTempFile("upload-", ".part", dir);
        try {
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } finally {
            temp.delete();
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            return new FileInputStream(uri.getPath());
        }
        if (scheme.equals("content") || scheme.equals("android.resource")) {
            Context context = currentApplication();
            if (context == null) {
                throw new IOException("No application Context to read " + uri);
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return in;
        }
        throw new IOException("Unsupported Uri scheme: " + uri);
    }

    /** The running Application, found the way the framework keeps it, or null. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://firebase-storage-standin/" + path;
    }
}
