package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * Tells its observers about each removed models.SubGroup (null when it was not found).
 * setChanged comes first, since Observable delivers nothing without it.
 */
public class RemoveSubgroupObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
