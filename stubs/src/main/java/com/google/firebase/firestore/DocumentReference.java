/* Stand-in for Cloud Firestore's DocumentReference (com.google.firebase.firestore), written for this project. */
package com.google.firebase.firestore;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }
}
