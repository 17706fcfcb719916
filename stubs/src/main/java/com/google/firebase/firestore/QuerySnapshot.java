/* Stand-in for Cloud Firestore's QuerySnapshot (com.google.firebase.firestore), written for this project:
   the changes since the listener's previous snapshot, in query order. */
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentChange> changes) {
        this.changes = changes;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
