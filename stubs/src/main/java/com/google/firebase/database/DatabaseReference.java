/* Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database), written for this project:
   a path in the process-wide tree; writes apply at once (from any thread) and their callbacks are posted to the main looper. */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null, null, null, 0, false);
    }

    /** Fires the registered onDisconnect writes, as the server does when this client goes away. */
    public static void goOffline() {
        Repo.INSTANCE.goOffline();
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Repo.join(path, pathString));
    }

    /** A child with a new unique, chronologically ordered key (nothing is written). */
    public DatabaseReference push() {
        return child(Repo.INSTANCE.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Map<String, Object> m = new HashMap<>();
        m.put(path, value);
        Repo.INSTANCE.write(m, listener, this);
    }

    public void removeValue() {
        setValue(null);
    }

    /** Each key is a path relative to this reference; the value there is replaced (null deletes). */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> abs = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) abs.put(Repo.join(path, e.getKey()), e.getValue());
        Repo.INSTANCE.write(abs, listener, this);
    }

    /** Runs the handler at once on the calling thread, atomically against every other write. */
    public void runTransaction(Transaction.Handler handler) {
        Repo.INSTANCE.transaction(this, handler);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }
}
