package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * Tells its observers about each added or changed models.Group.
 * setChanged comes first, since Observable delivers nothing without it.
 */
public class GroupObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
