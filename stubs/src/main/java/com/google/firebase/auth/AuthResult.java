/* Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth), written for this project. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
