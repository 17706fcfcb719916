/* Stand-in for Cloud Firestore's FirebaseFirestoreException (com.google.firebase.firestore), written for this project:
   the error a snapshot listener may get; nothing here fails, so none is made. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
