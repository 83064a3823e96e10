// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: a write the server would make when this client disconnects. The stand-in has
// no connection to lose, so it only records the value (TIMESTAMP already resolved) in the field
// "value" of the one OnDisconnect object per path (ref.onDisconnect() returns it again);
// toString() shows it.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

/**
 * Only setValue is offered; the real class also has removeValue(), updateChildren() and cancel().
 */
public class OnDisconnect {

    private final DatabaseReference ref;
    private boolean valueSet;
    private Object value;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    /** Records value for this location; the task completes on the main looper. */
    public Task<Void> setValue(Object value) {
        Object node = Values.toNode(value, System.currentTimeMillis());
        synchronized (this) {
            this.valueSet = true;
            this.value = node;
        }
        return LocalTree.completedLater();
    }

    @Override
    public synchronized String toString() {
        return "OnDisconnect{" + ref + (valueSet ? " -> " + Values.toJava(value) : ", nothing set") + "}";
    }
}
