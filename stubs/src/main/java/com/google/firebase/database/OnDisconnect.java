/* Stand-in for Firebase Realtime Database's OnDisconnect (com.google.firebase.database), written for this project:
   writes kept until the client goes offline (DatabaseReference.goOffline), then applied as the server would. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void updateChildren(Map<String, Object> update, final DatabaseReference.CompletionListener listener) {
        Repo.INSTANCE.addOnDisconnect(ref.path, update);
        if (listener != null) Repo.post(Collections.<Runnable>singletonList(new Runnable() {
            public void run() {
                listener.onComplete(null, ref);
            }
        }));
    }
}
