/*
 * Gives empty bodies for all five ChildEventListener callbacks, so an anonymous subclass can
 * override just one of them, such as onChildAdded or onChildRemoved, and still compile.
 */
package com.evsario.firebase;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * A ChildEventListener whose callbacks do nothing, so callers override only the events they need.
 */
public class ChildEventListenerAdapter implements ChildEventListener {

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
    }

    /**
     * Unless a subclass overrides this, a cancelled listener reaches no code and the failure
     * passes silently.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
