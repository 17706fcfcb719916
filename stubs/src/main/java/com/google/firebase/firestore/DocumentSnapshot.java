/* Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase.firestore), written for this project:
   a document's id and data (FieldValue.serverTimestamp() written as a java.util.Date). */
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    String getId() {
        return id;
    }

    public Object get(String field) {
        return data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }
}
