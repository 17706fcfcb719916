/* Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth), written for this project:
   signs in with custom tokens minted by com.google.firebase.FirebaseStandIn (the server side of this stand-in);
   auth-state listeners are posted to the main looper. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one process-wide signed-in user and posts each auth-state listener call to the main
 * looper, dropping calls to listeners cleared meanwhile. In this stub, signInWithCustomToken
 * accepts only tokens from FirebaseStandIn.mintCustomToken and sets the user before returning,
 * whereas Firebase verifies a signed token with its servers asynchronously.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser user;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> task = new TaskCompletionSource<>();
        String uid = FirebaseStandIn.uidForCustomToken(token);
        if (uid == null) {
            task.setException(new Exception("The custom token format is incorrect. Please check the documentation."));
            return task.getTask();
        }
        setUser(new FirebaseUser(uid));
        task.setResult(new AuthResult() { });
        return task.getTask();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return user;
    }

    public void signOut() {
        setUser(null);
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    private synchronized void setUser(FirebaseUser u) {
        boolean changed = u == null ? user != null : user == null || !u.getUid().equals(user.getUid());
        user = u;
        if (changed) for (AuthStateListener l : listeners) notify(l);
    }

    private void notify(final AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                boolean attached;
                synchronized (FirebaseAuth.this) {
                    attached = listeners.contains(l);
                }
                if (attached) l.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    /** Stand-in only (see com.google.firebase.FirebaseStandIn): signed out, with no listeners. */
    public static void standInReset() {
        synchronized (INSTANCE) {
            INSTANCE.listeners.clear();
            INSTANCE.user = null;
        }
    }
}
