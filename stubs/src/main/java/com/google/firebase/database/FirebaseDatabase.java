/* Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase.database), written for this project:
   the entry point to the one in-process tree. */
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

    /** Stand-in only (see com.google.firebase.FirebaseStandIn): empties the tree and drops every listener. */
    public static void standInReset() {
        Repo.INSTANCE.reset();
    }

    /** Stand-in only (see com.google.firebase.FirebaseStandIn): the value at path now, as getValue() would give it. */
    public static Object standInValueAt(String path) {
        return Values.external(Repo.INSTANCE.read(Repo.join("", path)));
    }
}
