package com.evsario.firebase.observers;

import java.util.Observable;

/**
 * Tells its observers about each recent message (ui.user_recentmessages.ChatModel).
 * setChanged comes first, since Observable delivers nothing without it.
 */
public class RecentMessageObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
