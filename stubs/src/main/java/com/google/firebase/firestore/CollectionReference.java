/* Stand-in for Cloud Firestore's CollectionReference (com.google.firebase.firestore), written for this project. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path, documentPath);
    }

    /** Stores the data under a new id; FieldValue.serverTimestamp() becomes the write time (a Date). */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference doc = new DocumentReference(db, path, db.newId());
        db.write(path, doc.getId(), data);
        TaskCompletionSource<DocumentReference> task = new TaskCompletionSource<>();
        task.setResult(doc);
        return task.getTask();
    }
}
