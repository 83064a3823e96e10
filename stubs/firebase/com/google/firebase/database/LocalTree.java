// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: the one in-process tree of this JVM, its listeners and its recorded
// onDisconnect writes. Writes replace the changed maps along the path (nodes are never modified
// in place), so a snapshot is just a node. Every callback is posted to the Android main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;

final class LocalTree {

    static final LocalTree INSTANCE = new LocalTree();

    private static final class Registration {
        final String path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;

        Registration(String path, ValueEventListener valueListener, ChildEventListener childListener,
                boolean once) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, OnDisconnect> onDisconnects = new HashMap<>();

    private LocalTree() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A task that succeeds on the main looper. */
    static Task<Void> completedLater() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> source.setResult(null));
        return source.getTask();
    }

    /**
     * Applies every write (absolute path -> node, null removes) as one change, then posts the
     * events of every listener whose value changed, then the completion of the returned task.
     */
    synchronized Task<Void> write(Map<String, Object> writes) {
        Object before = root;
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            root = Values.put(root, Values.segments(e.getKey()), 0, e.getValue());
        }
        for (Registration r : new ArrayList<>(registrations)) {
            if (!r.active || r.once) {
                continue;
            }
            String[] segments = Values.segments(r.path);
            Object old = Values.get(before, segments);
            Object now = Values.get(root, segments);
            if (Objects.equals(old, now)) {
                continue;
            }
            if (r.valueListener != null) {
                DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(r.path), now);
                post(() -> {
                    if (r.active) {
                        r.valueListener.onDataChange(snapshot);
                    }
                });
            } else {
                postChildChanges(r, old, now);
            }
        }
        // Posted last, so the task completes after the listeners have seen the change.
        return completedLater();
    }

    private void postChildChanges(Registration r, Object old, Object now) {
        SortedMap<String, Object> before = Values.children(old);
        SortedMap<String, Object> after = Values.children(now);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                DataSnapshot snapshot = childSnapshot(r.path, e.getKey(), e.getValue());
                post(() -> {
                    if (r.active) {
                        r.childListener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        // Adds and changes are posted together in key order, whereas the real SDK raises all
        // child_added events of a change before its child_changed events.
        for (Map.Entry<String, Object> e : after.entrySet()) {
            Object was = before.get(e.getKey());
            if (!Objects.equals(was, e.getValue())) {
                DataSnapshot snapshot = childSnapshot(r.path, e.getKey(), e.getValue());
                String previousKey = previous;
                boolean added = was == null;
                post(() -> {
                    if (!r.active) {
                        return;
                    }
                    if (added) {
                        r.childListener.onChildAdded(snapshot, previousKey);
                    } else {
                        r.childListener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = e.getKey();
        }
    }

    private static DataSnapshot childSnapshot(String parentPath, String key, Object node) {
        return new DataSnapshot(new DatabaseReference(Values.join(parentPath, key)), node);
    }

    synchronized void addValueListener(String path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener, null, once);
        registrations.add(r);
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(path),
                Values.get(root, Values.segments(path)));
        post(() -> {
            if (!r.active) {
                return;
            }
            if (once) {
                r.active = false;
                synchronized (LocalTree.this) {
                    registrations.remove(r);
                }
            }
            listener.onDataChange(snapshot);
        });
    }

    synchronized void addChildListener(String path, ChildEventListener listener) {
        Registration r = new Registration(path, null, listener, false);
        registrations.add(r);
        String previous = null;
        for (Map.Entry<String, Object> e
                : Values.children(Values.get(root, Values.segments(path))).entrySet()) {
            DataSnapshot snapshot = childSnapshot(path, e.getKey(), e.getValue());
            String previousKey = previous;
            post(() -> {
                if (r.active) {
                    listener.onChildAdded(snapshot, previousKey);
                }
            });
            previous = e.getKey();
        }
    }

    synchronized void removeListener(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.active = false;
                it.remove();
            }
        }
    }

    synchronized OnDisconnect onDisconnect(DatabaseReference ref) {
        return onDisconnects.computeIfAbsent(ref.path, p -> new OnDisconnect(ref));
    }
}
