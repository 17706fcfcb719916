/* Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase.firestore), written for this project:
   the process's documents, kept per collection path; writes apply at once (from any thread) and snapshot
   listeners get the new documents posted to the main looper. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** A snapshot listener and the ids of the documents it has been given; null before its first snapshot. */
    static final class Listener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        Set<String> seen;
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

    /** Stores a copy of data with each FieldValue.serverTimestamp() replaced by the write time. */
    synchronized void write(String collection, String id, Map<String, Object> data) {
        Map<String, Object> stored = new HashMap<>(data);
        Date now = new Date();
        for (Map.Entry<String, Object> e : stored.entrySet()) if (e.getValue() instanceof FieldValue) e.setValue(now);
        Map<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) collections.put(collection, docs = new HashMap<>());
        docs.put(id, stored);
        for (Listener l : listeners) if (l.query.path.equals(collection)) deliver(l);
    }

    synchronized void listen(Listener l) {
        listeners.add(l);
        deliver(l);
    }

    /** Posts the documents l has not been given yet as ADDED changes (the first snapshot also when empty). */
    private void deliver(final Listener l) {
        boolean first = l.seen == null;
        if (first) l.seen = new HashSet<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot d : l.query.select(collections.get(l.query.path)))
            if (l.seen.add(d.getId())) changes.add(new DocumentChange(d));
        if (!first && changes.isEmpty()) return;
        final QuerySnapshot snapshot = new QuerySnapshot(changes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (l.active) l.listener.onEvent(snapshot, null);
            }
        });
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
