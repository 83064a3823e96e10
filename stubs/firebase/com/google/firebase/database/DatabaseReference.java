// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: a path into the in-process tree. Writes change the tree at once (a read right
// after sees them); listeners and completions are delivered later on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lacks getParent(), getRoot(), runTransaction() and the setValue overloads that take a priority
 * or a CompletionListener, all of which the real class has.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        /** error is null when the write succeeded (always, in the stand-in). */
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path);
    }

    /** A reference below this one; pathString may hold several segments ("a/b/c"). */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Values.join(path, pathString));
    }

    /** A new child with a unique, time-ordered key (nothing is written until a value is set). */
    public DatabaseReference push() {
        return new DatabaseReference(Values.join(path, PushId.next()));
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        if (path.isEmpty()) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes value here (null removes it; Maps, Lists, Strings, numbers, Booleans and beans
     * with getters or public fields are accepted; ServerValue.TIMESTAMP becomes the current time).
     */
    public Task<Void> setValue(Object value) {
        Map<String, Object> writes = new LinkedHashMap<>();
        writes.put(path, Values.toNode(value, System.currentTimeMillis()));
        return LocalTree.INSTANCE.write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Writes every entry at once: each key is a path relative to this reference (it may hold
     * several segments); a null value removes that location.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return LocalTree.INSTANCE.write(resolveUpdate(update));
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Task<Void> task = LocalTree.INSTANCE.write(resolveUpdate(update));
        if (listener != null) {
            final DatabaseReference self = this;
            // The write task is completed on the main looper; this listener follows it there.
            task.addOnCompleteListener(t -> listener.onComplete(
                    t.isSuccessful() ? null : new DatabaseError(String.valueOf(t.getException())), self));
        }
    }

    /** The operations to run on disconnect at this location (the same object for the same path). */
    public OnDisconnect onDisconnect() {
        return LocalTree.INSTANCE.onDisconnect(this);
    }

    private Map<String, Object> resolveUpdate(Map<String, Object> update) {
        long now = System.currentTimeMillis();
        Map<String, Object> writes = new LinkedHashMap<>();
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            String target = Values.join(path, e.getKey());
            for (String other : paths) {
                if (Values.isAncestorOrSame(other, target) || Values.isAncestorOrSame(target, other)) {
                    throw new DatabaseException("Path '" + other + "' and '" + target
                            + "' overlap in an update.");
                }
            }
            paths.add(target);
            writes.put(target, Values.toNode(e.getValue(), now));
        }
        return writes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // Prints "/" plus the path, whereas a real reference prints its full database URL.
        return "/" + path;
    }
}
