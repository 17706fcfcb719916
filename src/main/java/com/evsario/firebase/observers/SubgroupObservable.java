package com.evsario.firebase.observers;

/**
 * Tells its observers about each added or changed models.SubGroup.
 */
public class SubgroupObservable extends ChangedObservable {
}
