/* Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase.database), written for this project:
   made only when a transaction handler throws (Repo.transaction). */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
