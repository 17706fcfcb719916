/* Part of the stand-in for Firebase Realtime Database (com.google.firebase.database), written for this project:
   the one JSON tree of the process, shared by every thread. Writes apply at once under a lock; the events
   they cause are computed then and posted to the main looper. Nodes are never changed once stored
   (a write copies the maps on its path), so snapshots keep them as they are. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

final class Repo {
    static final Repo INSTANCE = new Repo();

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** A listener attached to a query. */
    static final class Registration {
        final Query query;
        final Object listener; // ValueEventListener or ChildEventListener
        final boolean once; // a single-value listener: one event, then inactive
        Object lastValue;
        LinkedHashMap<String, Object> lastView = new LinkedHashMap<>();
        volatile boolean active = true;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Object[]> onDisconnect = new ArrayList<>(); // {path, Map update}
    private long lastPushTime = -1;
    private final int[] lastPushRandom = new int[12];
    private final Random random = new Random();

    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String join(String path, String child) {
        StringBuilder b = new StringBuilder();
        for (String s : segments(path + "/" + child)) b.append(b.length() == 0 ? "" : "/").append(s);
        return b.toString();
    }

    static Object get(Object node, String[] segs) {
        for (String s : segs) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        HashMap<String, Object> m = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(m.get(segs[i]), segs, i + 1, value);
        if (child == null) m.remove(segs[i]);
        else m.put(segs[i], child);
        return m.isEmpty() ? null : m;
    }

    synchronized Object read(String path) {
        return get(root, segments(path));
    }

    /** Writes each (absolute path -> value), then raises the events and finally the completion. */
    void write(Map<String, Object> updates, final DatabaseReference.CompletionListener done, final DatabaseReference ref) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object> e : updates.entrySet())
                root = put(root, segments(e.getKey()), 0, Values.normalize(e.getValue(), now));
            raise(new ArrayList<>(updates.keySet()), events);
            if (done != null) events.add(new Runnable() {
                public void run() {
                    done.onComplete(null, ref);
                }
            });
            post(events);
        }
    }

    /**
     * Firebase calls doTransaction from its own run loop, possibly with a stale local value and
     * possibly more than once. Here it runs once, on the calling thread and under the tree lock,
     * with the current value.
     */
    void transaction(final DatabaseReference ref, final Transaction.Handler handler) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            MutableData data = new MutableData(Values.external(read(ref.path)));
            DatabaseError error = null;
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                result = null;
                error = new DatabaseError("User code called from the Firebase runloop threw an exception: " + e);
            }
            final boolean committed = error == null;
            if (committed) {
                root = put(root, segments(ref.path), 0, Values.normalize(result.data.getValue(), System.currentTimeMillis()));
                List<String> paths = new ArrayList<>();
                paths.add(ref.path);
                raise(paths, events);
            }
            final DatabaseError err = error;
            final DataSnapshot snap = new DataSnapshot(ref, read(ref.path), null);
            events.add(new Runnable() {
                public void run() {
                    handler.onComplete(err, committed, snap);
                }
            });
            post(events);
        }
    }

    synchronized void addOnDisconnect(String path, Map<String, Object> update) {
        onDisconnect.add(new Object[]{path, new HashMap<>(update)});
    }

    /** The server's side of a disconnect: applies the onDisconnect writes registered since the last one. */
    @SuppressWarnings("unchecked")
    void goOffline() {
        Map<String, Object> updates = new LinkedHashMap<>();
        synchronized (this) {
            for (Object[] op : onDisconnect)
                for (Map.Entry<String, Object> e : ((Map<String, Object>) op[1]).entrySet())
                    updates.put(join((String) op[0], e.getKey()), e.getValue());
            onDisconnect.clear();
        }
        if (!updates.isEmpty()) write(updates, null, null);
    }

    synchronized void reset() {
        root = null;
        for (Registration r : registrations) r.active = false;
        registrations.clear();
        onDisconnect.clear();
    }

    /** Attaches a listener and posts its first events; a single-value listener is not kept. */
    synchronized void add(Registration r) {
        if (!r.once) registrations.add(r);
        List<Runnable> events = new ArrayList<>();
        events(r, true, events);
        post(events);
    }

    synchronized void remove(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean same = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!same) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i > 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            lastPushRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private void raise(List<String> written, List<Runnable> out) {
        for (Registration r : new ArrayList<>(registrations)) {
            for (String p : written) {
                if (overlaps(p, r.query.path)) {
                    events(r, false, out);
                    break;
                }
            }
        }
    }

    /** Adds the events that bring registration r from what it last saw to the current tree. */
    private void events(final Registration r, boolean first, List<Runnable> out) {
        Object node = get(root, segments(r.query.path));
        final LinkedHashMap<String, Object> view = r.query.view(node);
        if (r.listener instanceof ValueEventListener) {
            Object current = r.query.isPlain() ? node : view;
            if (!first && Objects.equals(current, r.lastValue)) return;
            r.lastValue = current;
            final DataSnapshot snap = r.query.isPlain() ? new DataSnapshot(r.query.getRef(), node, null)
                    : new DataSnapshot(r.query.getRef(), view.isEmpty() ? null : new HashMap<>(view), new ArrayList<>(view.keySet()));
            out.add(new Runnable() {
                public void run() {
                    if (!r.active) return;
                    if (r.once) r.active = false;
                    ((ValueEventListener) r.listener).onDataChange(snap);
                }
            });
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        LinkedHashMap<String, Object> old = r.lastView;
        r.lastView = view;
        List<String> newKeys = new ArrayList<>(view.keySet()), oldKeys = new ArrayList<>(old.keySet());
        for (final String k : oldKeys) {
            if (view.containsKey(k)) continue;
            final DataSnapshot s = new DataSnapshot(r.query.getRef().child(k), old.get(k), null);
            out.add(new Runnable() {
                public void run() {
                    if (r.active) l.onChildRemoved(s);
                }
            });
        }
        for (int i = 0; i < newKeys.size(); i++) {
            String k = newKeys.get(i);
            if (old.containsKey(k)) continue;
            final DataSnapshot s = new DataSnapshot(r.query.getRef().child(k), view.get(k), null);
            final String prev = i == 0 ? null : newKeys.get(i - 1);
            out.add(new Runnable() {
                public void run() {
                    if (r.active) l.onChildAdded(s, prev);
                }
            });
        }
        List<String> commonOld = new ArrayList<>(oldKeys), commonNew = new ArrayList<>(newKeys);
        commonOld.retainAll(view.keySet());
        commonNew.retainAll(old.keySet());
        List<Runnable> changed = new ArrayList<>();
        for (int i = 0; i < newKeys.size(); i++) {
            String k = newKeys.get(i);
            if (!old.containsKey(k) || Objects.equals(old.get(k), view.get(k))) continue;
            final DataSnapshot s = new DataSnapshot(r.query.getRef().child(k), view.get(k), null);
            final String prev = i == 0 ? null : newKeys.get(i - 1);
            int io = commonOld.indexOf(k), in = commonNew.indexOf(k);
            String prevOld = io == 0 ? null : commonOld.get(io - 1), prevNew = in == 0 ? null : commonNew.get(in - 1);
            if (!Objects.equals(prevOld, prevNew)) out.add(new Runnable() {
                public void run() {
                    if (r.active) l.onChildMoved(s, prev);
                }
            });
            changed.add(new Runnable() {
                public void run() {
                    if (r.active) l.onChildChanged(s, prev);
                }
            });
        }
        out.addAll(changed);
    }

    /** Posts the events to the main looper, to run in order. */
    static void post(final List<Runnable> events) {
        if (events.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Runnable r : events) r.run();
            }
        });
    }
}
