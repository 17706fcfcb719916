/* Stand-in only, no Firebase counterpart: the server side of the Firebase stand-ins, for the cloud-functions
   stand-in, runs and tests. Reset everything, read the database synchronously, keep Auth accounts and mint the
   custom tokens FirebaseAuth.signInWithCustomToken accepts. Safe to call from any thread. */
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseStandIn {
    private static final Map<String, String[]> accounts = new HashMap<>(); // uid -> {email, password}
    private static final Map<String, String> tokens = new HashMap<>(); // custom token -> uid

    private FirebaseStandIn() {
    }

    /** Empties the database (and drops its listeners and onDisconnect writes), Auth (session, listeners,
        accounts, tokens), Storage and Firestore. */
    public static void reset() {
        FirebaseDatabase.standInReset();
        FirebaseAuth.standInReset();
        FirebaseStorage.standInReset();
        FirebaseFirestore.standInReset();
        synchronized (FirebaseStandIn.class) {
            accounts.clear();
            tokens.clear();
        }
    }

    /** The database value at path ("" for the root) right now, as DataSnapshot.getValue() gives it; null if none. */
    public static Object valueAt(String path) {
        return FirebaseDatabase.standInValueAt(path);
    }

    /** Adds an Auth account; false when the uid or the email (ignoring case) is taken. */
    public static synchronized boolean createAccount(String uid, String email, String password) {
        if (accounts.containsKey(uid) || uidForEmail(email) != null) return false;
        accounts.put(uid, new String[]{email, password});
        return true;
    }

    /** The uid of the account with this email (ignoring case), or null. */
    public static synchronized String uidForEmail(String email) {
        for (Map.Entry<String, String[]> e : accounts.entrySet())
            if (e.getValue()[0] != null && e.getValue()[0].equalsIgnoreCase(email)) return e.getKey();
        return null;
    }

    public static synchronized String emailOf(String uid) {
        String[] a = accounts.get(uid);
        return a == null ? null : a[0];
    }

    public static synchronized boolean checkPassword(String uid, String password) {
        String[] a = accounts.get(uid);
        return a != null && a[1] != null && a[1].equals(password);
    }

    /** For an existing account. */
    public static synchronized void setPassword(String uid, String newPassword) {
        accounts.get(uid)[1] = newPassword;
    }

    /** A new custom token for uid, accepted by FirebaseAuth.signInWithCustomToken (until reset). */
    public static synchronized String mintCustomToken(String uid) {
        String token = "standin-custom-token." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /** The uid a minted token stands for, or null for any other string. */
    public static synchronized String uidForCustomToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The running app's Context. */
    public static Context context() {
        return ActivityThread.currentApplication();
    }
}
