package com.evsario.firebase.observers;

/**
 * Tells its observers about a change of check-in state (no value).
 */
public class UserCheckInObservable extends ChangedObservable {
}
