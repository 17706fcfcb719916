/* Stand-in for Firebase Realtime Database's MutableData (com.google.firebase.database), written for this project:
   the value a transaction handler reads and replaces. */
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
