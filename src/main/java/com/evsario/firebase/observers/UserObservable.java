package com.evsario.firebase.observers;

/**
 * Tells its observers about each loaded or changed models.User.
 */
public class UserObservable extends ChangedObservable {
}
