package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * Tells its observers about each removed models.Group.
 * setChanged comes first, since Observable delivers nothing without it.
 */
public class RemoveGroupObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
