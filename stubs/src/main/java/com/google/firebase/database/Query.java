/* Stand-in for Firebase Realtime Database's Query (com.google.firebase.database), written for this project:
   a location plus orderByChild / startAt / endAt / limitToFirst / limitToLast, with Firebase's ordering
   (null, false, true, numbers, strings, objects; then key). Listeners are kept by the process-wide Repo. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private final String orderChild; // null: order by key
    private final Double start, end;
    private final int limit; // 0: none
    private final boolean limitLast;

    Query(String path, String orderChild, Double start, Double end, int limit, boolean limitLast) {
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.limitLast = limitLast;
    }

    /**
     * Firebase throws when a query already has an orderBy call, but here a second call just
     * replaces the ordering child.
     */
    public Query orderByChild(String child) {
        return new Query(path, child, start, end, limit, limitLast);
    }

    public Query startAt(double value) {
        return new Query(path, orderChild, value, end, limit, limitLast);
    }

    public Query endAt(double value) {
        return new Query(path, orderChild, start, value, limit, limitLast);
    }

    /**
     * Firebase throws IllegalArgumentException for a limit of zero or less, and for a limit on a
     * query that already has one. Here 0 or less means no limit, because view checks limit > 0,
     * and a later limit call replaces the earlier one.
     */
    public Query limitToFirst(int n) {
        return new Query(path, orderChild, start, end, n, false);
    }

    public Query limitToLast(int n) {
        return new Query(path, orderChild, start, end, n, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.INSTANCE.add(new Repo.Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.INSTANCE.add(new Repo.Registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.INSTANCE.add(new Repo.Registration(this, listener, false));
        return listener;
    }

    /** Detaches the listener from this location, also where it was added through a query of it. */
    public void removeEventListener(ValueEventListener listener) {
        Repo.INSTANCE.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.INSTANCE.remove(path, listener);
    }

    boolean isPlain() {
        return orderChild == null && start == null && end == null && limit == 0;
    }

    private Object sortValue(Object child) {
        return Repo.get(child, Repo.segments(orderChild));
    }

    /** The children of node that this query selects, in query order. */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> view(Object node) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        if (!(node instanceof Map)) return out;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = orderChild == null ? 0 : Values.compareValues(sortValue(a.getValue()), sortValue(b.getValue()));
                return c != 0 ? c : Values.compareKeys(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : children) {
            Object v = orderChild == null ? null : sortValue(e.getValue());
            if (orderChild != null && start != null && Values.compareValues(v, start) < 0) continue;
            if (orderChild != null && end != null && Values.compareValues(v, end) > 0) continue;
            kept.add(e);
        }
        if (limit > 0 && kept.size() > limit)
            kept = limitLast ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
        for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), e.getValue());
        return out;
    }
}
