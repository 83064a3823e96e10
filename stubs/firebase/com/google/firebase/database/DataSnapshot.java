// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs
// Google's servers: an immutable copy of the value at one location of the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lacks hasChildren(), getPriority() and the GenericTypeIndicator overload of getValue, all of
 * which the real class offers.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    /** A tree node: null, String, Long, Double, Boolean or an unmodifiable key-ordered map. */
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    /** The snapshot of a location below this one (it may not exist). */
    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        String relative = childRef.path.substring(ref.path.length());
        return new DataSnapshot(childRef, Values.get(node, Values.segments(relative)));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * The value as plain Java: Map&lt;String, Object&gt;, List&lt;Object&gt; (when the keys are
     * array indexes), String, Long, Double, Boolean, or null when nothing is here.
     */
    public Object getValue() {
        return Values.toJava(node);
    }

    /**
     * The value converted to valueClass: String, Boolean, Long, Integer, Double, Float, Map, List,
     * or a class with a no-argument constructor filled through setters and public fields.
     */
    public <T> T getValue(Class<T> valueClass) {
        return Values.toType(node, valueClass);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
