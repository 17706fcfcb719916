/* Stand-in for Firebase Realtime Database's Transaction (com.google.firebase.database), written for this project. */
package com.google.firebase.database;

/**
 * Unlike Firebase, this stub has no Transaction.abort().
 */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }
}
