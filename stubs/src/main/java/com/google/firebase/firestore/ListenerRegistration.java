/* Stand-in for Cloud Firestore's ListenerRegistration (com.google.firebase.firestore), written for this project. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
