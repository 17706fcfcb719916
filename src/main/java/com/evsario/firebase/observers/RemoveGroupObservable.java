package com.evsario.firebase.observers;

/**
 * Tells its observers about each removed models.Group.
 */
public class RemoveGroupObservable extends ChangedObservable {
}
