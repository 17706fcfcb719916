package com.evsario.firebase.observers;

/**
 * Tells its observers about each added or changed models.Group.
 */
public class GroupObservable extends ChangedObservable {
}
