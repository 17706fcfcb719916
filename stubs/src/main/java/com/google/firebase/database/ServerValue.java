/* Stand-in for Firebase Realtime Database's ServerValue (com.google.firebase.database), written for this project:
   a placeholder that every write replaces with the current time in ms (a Long). */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
