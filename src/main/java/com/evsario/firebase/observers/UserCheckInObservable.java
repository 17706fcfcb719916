package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * Tells its observers about a change of check-in state (no value).
 * setChanged comes first, since Observable delivers nothing without it.
 */
public class UserCheckInObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
