/* Stand-in for Cloud Firestore's CollectionReference (com.google.firebase.firestore), written for this project. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path + "/" + documentPath);
    }

    /** Stores the data under a new id; FieldValue.serverTimestamp() becomes the write time (a Date). */
    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = db.newId();
        db.write(path, id, data);
        TaskCompletionSource<DocumentReference> task = new TaskCompletionSource<>();
        task.setResult(document(id));
        return task.getTask();
    }
}
