package com.evsario.firebase.observers;

/**
 * Tells its observers about a subgroup policy being set (no value).
 */
public class PolicyObservable extends ChangedObservable {
}
