package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * The base of the app's observables: notifyObservers calls setChanged first, since Observable
 * delivers nothing without it.
 */
public class ChangedObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
