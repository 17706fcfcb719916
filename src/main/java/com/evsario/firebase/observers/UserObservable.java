package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * Tells its observers about each loaded or changed models.User.
 * setChanged comes first, since Observable delivers nothing without it.
 */
public class UserObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
