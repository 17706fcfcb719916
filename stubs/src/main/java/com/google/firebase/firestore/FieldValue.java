/* Stand-in for Cloud Firestore's FieldValue (com.google.firebase.firestore), written for this project:
   serverTimestamp() is a placeholder that a write replaces with the write time (a java.util.Date). */
package com.google.firebase.firestore;

public class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
