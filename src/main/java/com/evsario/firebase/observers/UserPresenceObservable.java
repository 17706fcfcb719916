package com.evsario.firebase.observers;

/**
 * Tells its observers about a change of presence (no value).
 */
public class UserPresenceObservable extends ChangedObservable {
}
