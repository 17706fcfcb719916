/* Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase.firestore), written for this project:
   the process's documents, kept per collection path; writes apply at once (from any thread) and snapshot
   listeners get the changes posted to the main looper. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** A snapshot listener and the documents it last saw. */
    static final class Listener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        List<QueryDocumentSnapshot> last;
        volatile boolean active = true;

        Listener(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        public void remove() {
            active = false;
            synchronized (INSTANCE) {
                INSTANCE.listeners.remove(this);
            }
        }
    }

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Random random = new Random();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath.replaceAll("^/+|/+$", ""));
    }

    synchronized String newId() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 20; i++) b.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return b.toString();
    }

    synchronized void write(String collection, String id, Map<String, Object> data) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) collections.put(collection, docs = new HashMap<>());
        docs.put(id, (Map<String, Object>) stored(data, new Date()));
        for (Listener l : listeners) if (l.query.path.equals(collection)) deliver(l);
    }

    synchronized List<QueryDocumentSnapshot> select(Query q) {
        return q.select(collections.get(q.path));
    }

    synchronized void listen(Listener l) {
        listeners.add(l);
        deliver(l);
    }

    /** Posts the changes since what l last saw (all documents as ADDED the first time). */
    private void deliver(final Listener l) {
        List<QueryDocumentSnapshot> now = select(l.query), before = l.last == null ? new ArrayList<QueryDocumentSnapshot>() : l.last;
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < before.size(); i++)
            if (indexOf(now, before.get(i).getId()) < 0) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, before.get(i), i, -1));
        for (int i = 0; i < now.size(); i++) {
            int old = indexOf(before, now.get(i).getId());
            if (old < 0) changes.add(new DocumentChange(DocumentChange.Type.ADDED, now.get(i), -1, i));
            else if (!Objects.equals(before.get(old).getData(), now.get(i).getData()))
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, now.get(i), old, i));
        }
        if (l.last != null && changes.isEmpty()) return;
        l.last = now;
        final QuerySnapshot snapshot = new QuerySnapshot(now, changes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (l.active) l.listener.onEvent(snapshot, null);
            }
        });
    }

    private static int indexOf(List<QueryDocumentSnapshot> docs, String id) {
        for (int i = 0; i < docs.size(); i++) if (docs.get(i).getId().equals(id)) return i;
        return -1;
    }

    /** Stored form: whole numbers Long, others Double, maps HashMap, lists ArrayList, serverTimestamp() the write time. */
    private static Object stored(Object v, Date now) {
        if (v instanceof FieldValue) return now;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), stored(e.getValue(), now));
            return out;
        }
        if (v instanceof Collection || (v != null && v.getClass().isArray())) {
            ArrayList<Object> out = new ArrayList<>();
            if (v instanceof Collection) for (Object e : (Collection<?>) v) out.add(stored(e, now));
            else for (int i = 0; i < Array.getLength(v); i++) out.add(stored(Array.get(v, i), now));
            return out;
        }
        return v;
    }

    /** Stand-in only (see com.google.firebase.FirebaseStandIn): no documents, no listeners. */
    public static void standInReset() {
        synchronized (INSTANCE) {
            for (Listener l : INSTANCE.listeners) l.active = false;
            INSTANCE.listeners.clear();
            INSTANCE.collections.clear();
        }
    }
}
