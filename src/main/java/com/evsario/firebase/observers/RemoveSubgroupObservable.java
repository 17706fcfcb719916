package com.evsario.firebase.observers;

/**
 * Tells its observers about each removed models.SubGroup (null when it was not found).
 */
public class RemoveSubgroupObservable extends ChangedObservable {
}
