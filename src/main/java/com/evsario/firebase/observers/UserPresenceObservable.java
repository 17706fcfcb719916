package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * Tells its observers about a change of presence (no value).
 * setChanged comes first, since Observable delivers nothing without it.
 */
public class UserPresenceObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
