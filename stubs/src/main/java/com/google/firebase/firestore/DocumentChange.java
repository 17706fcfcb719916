/* Stand-in for Cloud Firestore's DocumentChange (com.google.firebase.firestore), written for this project:
   documents are only ever added here (CollectionReference.add), so every change is an ADDED one. */
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type {ADDED}

    private final DocumentSnapshot document;

    DocumentChange(DocumentSnapshot document) {
        this.document = document;
    }

    public Type getType() {
        return Type.ADDED;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }
}
