/* Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase.database), written for this project:
   an immutable node of the tree at one moment; children come in query order (or key order). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final List<String> order; // null: key order

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    /** HashMap for objects (ArrayList when the keys are 0..n), Long, Double, Boolean or String; null when absent. */
    public Object getValue() {
        return Values.external(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(getValue(), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.get(node, Repo.segments(path)), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(node instanceof Map)) return out;
        List<String> keys = order;
        if (keys == null) {
            keys = new ArrayList<>();
            for (Object k : ((Map<?, ?>) node).keySet()) keys.add((String) k);
            Collections.sort(keys, new Comparator<String>() {
                public int compare(String a, String b) {
                    return Values.compareKeys(a, b);
                }
            });
        }
        for (String k : keys) out.add(new DataSnapshot(ref.child(k), ((Map<?, ?>) node).get(k), null));
        return out;
    }
}
