/* Stand-in for Cloud Firestore's Query (com.google.firebase.firestore), written for this project:
   the documents of one collection, by id or orderBy(field) (documents without the field left out). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = db.select(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++) changes.add(new DocumentChange(DocumentChange.Type.ADDED, docs.get(i), -1, i));
        TaskCompletionSource<QuerySnapshot> task = new TaskCompletionSource<>();
        task.setResult(new QuerySnapshot(docs, changes));
        return task.getTask();
    }

    List<QueryDocumentSnapshot> select(Map<String, Map<String, Object>> docs) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        if (docs == null) return out;
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet())
            if (orderField == null || e.getValue().containsKey(orderField))
                out.add(new QueryDocumentSnapshot(new DocumentReference(db, path, e.getKey()), e.getValue()));
        Collections.sort(out, new Comparator<QueryDocumentSnapshot>() {
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                int c = orderField == null ? 0 : compareValues(a.get(orderField), b.get(orderField));
                return c != 0 ? c : a.getId().compareTo(b.getId());
            }
        });
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 2) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 1 || ra == 3 || ra == 4) return ((Comparable) a).compareTo(b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
