/* Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth), written for this project: the result of a
   sign-in, of which the project reads only whether the task succeeded. */
package com.google.firebase.auth;

public interface AuthResult {
}
