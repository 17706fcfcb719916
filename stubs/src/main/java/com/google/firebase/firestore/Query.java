/* Stand-in for Cloud Firestore's Query (com.google.firebase.firestore), written for this project:
   the documents of one collection, by id or orderBy(field) (documents without the field left out; the
   project orders by timestamps, all Dates, so the field's values are compared as they are). */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore db;
    final String path;
    private final String orderField;

    Query(FirebaseFirestore db, String path, String orderField) {
        this.db = db;
        this.path = path;
        this.orderField = orderField;
    }

    public Query orderBy(String field) {
        return new Query(db, path, field);
    }

    /** The listener gets the current documents (all ADDED), then a snapshot after each change. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        FirebaseFirestore.Listener l = new FirebaseFirestore.Listener(this, listener);
        db.listen(l);
        return l;
    }

    List<DocumentSnapshot> select(Map<String, Map<String, Object>> docs) {
        List<DocumentSnapshot> out = new ArrayList<>();
        if (docs == null) return out;
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet())
            if (orderField == null || e.getValue().containsKey(orderField)) out.add(new DocumentSnapshot(e.getKey(), e.getValue()));
        Collections.sort(out, new Comparator<DocumentSnapshot>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                int c = orderField == null ? 0 : ((Comparable) a.get(orderField)).compareTo(b.get(orderField));
                return c != 0 ? c : a.getId().compareTo(b.getId());
            }
        });
        return out;
    }
}
