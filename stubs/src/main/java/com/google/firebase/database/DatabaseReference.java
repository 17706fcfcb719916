/* Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database), written for this project:
   a path in the process-wide tree; writes apply at once (from any thread) and their callbacks are posted to the main looper. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null, null, null, 0, false);
    }

    public static void goOffline() {
        FirebaseDatabase.getInstance().goOffline();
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

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        Repo.INSTANCE.write(single(value), null, this, task);
        return task.getTask();
    }

    public void setValue(Object value, CompletionListener listener) {
        Repo.INSTANCE.write(single(value), listener, this, null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path relative to this reference; the value there is replaced (null deletes). */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> abs = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) abs.put(Repo.join(path, e.getKey()), e.getValue());
        Repo.INSTANCE.write(abs, listener, this, null);
    }

    /** Runs the handler at once on the calling thread, atomically against every other write. */
    public void runTransaction(Transaction.Handler handler) {
        Repo.INSTANCE.transaction(this, handler);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    private Map<String, Object> single(Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(path, value);
        return m;
    }
}
