package com.evsario.firebase.observers;

/**
 * Tells its observers about a subgroup policy being removed (no value).
 */
public class RemovePolicyObservable extends ChangedObservable {
}
