/* Stand-in for Cloud Firestore's DocumentReference (com.google.firebase.firestore), written for this project. */
package com.google.firebase.firestore;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection, id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collection + "/" + id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, getPath() + "/" + collectionPath);
    }
}
