/* Stand-in for Cloud Firestore's QueryDocumentSnapshot (com.google.firebase.firestore), written for this project:
   a document that a query returned (so it exists). */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        super(ref, data);
    }
}
