/* Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase.database), written for this project:
   the entry point to the one in-process tree; going offline fires the registered onDisconnect writes. */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Repo.join("", path));
    }

    /** Nothing to do: the tree lives in memory for the whole process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public void goOffline() {
        Repo.INSTANCE.goOffline();
    }

    /** Nothing to do: the tree is in this process, so no write is ever held back while "offline". */
    public void goOnline() {
    }

    /** Stand-in only (see com.google.firebase.FirebaseStandIn): empties the tree and drops every listener. */
    public static void standInReset() {
        Repo.INSTANCE.reset();
    }

    /** Stand-in only (see com.google.firebase.FirebaseStandIn): the value at path now, as getValue() would give it. */
    public static Object standInValueAt(String path) {
        return Values.external(Repo.INSTANCE.read(Repo.join("", path)));
    }
}
