/*
 * Acts as one shared hub that links code reporting data changes to screens listening through
 * java.util.Observer callbacks. It holds ten observables, one per kind of event: group, subgroup,
 * user, presence, check-in, policy and recent-message updates, plus removals of groups, subgroups
 * and policies. For each kind, an add method registers an Observer and a notify method forwards
 * the payload to that observable's notifyObservers. removeObserver detaches one Observer from all
 * ten at once. Listeners and notifiers must both go through getInstance, since the observables
 * exist only inside that one object.
 */
package com.evsario.firebase;

import com.evsario.firebase.observers.GroupObservable;
import com.evsario.firebase.observers.PolicyObservable;
import com.evsario.firebase.observers.RecentMessageObservable;
import com.evsario.firebase.observers.RemoveGroupObservable;
import com.evsario.firebase.observers.RemovePolicyObservable;
import com.evsario.firebase.observers.RemoveSubgroupObservable;
import com.evsario.firebase.observers.SubgroupObservable;
import com.evsario.firebase.observers.UserCheckInObservable;
import com.evsario.firebase.observers.UserObservable;
import com.evsario.firebase.observers.UserPresenceObservable;
import com.evsario.models.Group;
import com.evsario.models.SubGroup;
import com.evsario.models.User;
import com.evsario.ui.user_recentmessages.ChatModel;

import java.util.Observer;

public class FirebaseObservers {

    /**
     * The single instance, null until the first getInstance call creates it, then kept for as long
     * as the class is loaded.
     */
    private static FirebaseObservers firebaseObservers;
    private GroupObservable groupObservable;
    private SubgroupObservable subgroupObservable;
    private RemoveGroupObservable removeGroupObservable;
    private RemoveSubgroupObservable removeSubgroupObservable;
    private UserObservable userObservable;
    private UserPresenceObservable userPresenceObservable;
    private UserCheckInObservable userCheckInObservable;

    private PolicyObservable policyObservable;
    private RemovePolicyObservable removePolicyObservable;
    private RecentMessageObservable recentMessageObservable;

    /**
     * Private, so getInstance is the only way to obtain an instance; each observable is built once
     * here and never reassigned, so registrations are not lost by replacement.
     */
    private FirebaseObservers() {

        groupObservable = new GroupObservable();
        subgroupObservable = new SubgroupObservable();
        removeGroupObservable = new RemoveGroupObservable();
        removeSubgroupObservable = new RemoveSubgroupObservable();
        userObservable = new UserObservable();
        userPresenceObservable = new UserPresenceObservable();
        userCheckInObservable = new UserCheckInObservable();
        policyObservable = new PolicyObservable();
        removePolicyObservable = new RemovePolicyObservable();
        recentMessageObservable = new RecentMessageObservable();

    }

    /**
     * Builds the instance on the first call and returns that same instance afterwards, so
     * observers registered earlier stay attached until removeObserver drops them.
     */
    public static FirebaseObservers getInstance() {

        // Lazy creation: the first caller pays for building all ten observables, and later callers
        // get the same object.
        if (firebaseObservers == null) {
            firebaseObservers = new FirebaseObservers();

        }


        return firebaseObservers;
    }

    public void addRecentMessageObserver(Observer recentMessageObserver) {
        recentMessageObservable.addObserver(recentMessageObserver);
    }

    /**
     * Forwards the ChatModel only to observers registered through addRecentMessageObserver.
     */
    public void notifyRecentMessageObservers(ChatModel message) {
        recentMessageObservable.notifyObservers(message);
    }

    /**
     * Drops the observer from every observable, for a screen or adapter that is going away.
     */
    public void removeObserver(Observer observer) {
        groupObservable.deleteObserver(observer);
        subgroupObservable.deleteObserver(observer);
        removeGroupObservable.deleteObserver(observer);
        removeSubgroupObservable.deleteObserver(observer);
        userObservable.deleteObserver(observer);
        userPresenceObservable.deleteObserver(observer);
        userCheckInObservable.deleteObserver(observer);
        policyObservable.deleteObserver(observer);
        removePolicyObservable.deleteObserver(observer);
        recentMessageObservable.deleteObserver(observer);
    }

    public void addGroupObserver(Observer groupObserver) {

        groupObservable.addObserver(groupObserver);
    }

    public void notifyGroupObservers(Group group) {
        groupObservable.notifyObservers(group);
    }

    public void addSubgroupObserver(Observer subgroupObserver) {
        subgroupObservable.addObserver(subgroupObserver);
    }

    public void addUserObserver(Observer userObserver) {
        userObservable.addObserver(userObserver);
    }

    public void notifySubgroupObservers(SubGroup subgroup) {
        subgroupObservable.notifyObservers(subgroup);
    }

    public void addRemoveGroupObserver(Observer removeGroupObserver) {
        removeGroupObservable.addObserver(removeGroupObserver);
    }


    /**
     * Carries a Group just as notifyGroupObservers does, but on the removal channel, so an
     * observer can tell a change from a removal only by which add method it registered with.
     */
    public void notifyRemoveGroupObserver(Group group) {
        removeGroupObservable.notifyObservers(group);
    }

    public void addRemoveSubgroupObserver(Observer removeSubgrouplistener) {
        removeSubgroupObservable.addObserver(removeSubgrouplistener);
    }

    public void notifyRemoveSubgroupObserver(SubGroup group) {
        removeSubgroupObservable.notifyObservers(group);
    }

    public void notifyUserObserver(User user) {
        userObservable.notifyObservers(user);
    }

    public void addUserPresenceObserver(Observer userPresenceObserver) {
        userPresenceObservable.addObserver(userPresenceObserver);

    }

    /**
     * Passes no argument, unlike the group, subgroup, user and recent-message channels, so
     * observers here receive only the signal.
     */
    public void notifyUserPresenceObserver() {
        userPresenceObservable.notifyObservers();

    }


    public void addUserCheckInObserver(Observer userCheckInObserver) {
        userCheckInObservable.addObserver(userCheckInObserver);

    }

    public void notifyUserCheckInObserver() {
        userCheckInObservable.notifyObservers();

    }

    /**
     * The parameter shares the field's name, so this. is what selects the observable field instead
     * of the Observer argument.
     */
    public void addPolicyObserver(Observer policyObservable) {
        this.policyObservable.addObserver(policyObservable);

    }

    /**
     * Takes no payload; it reaches only observers added through addPolicyObserver.
     */
    public void notifyPolicyObser() {
        policyObservable.notifyObservers();

    }

    /**
     * As in addPolicyObserver, this. picks the field over the same-named parameter.
     */
    public void addRemovePolicyObserver(Observer removePolicyObservable) {
        this.removePolicyObservable.addObserver(removePolicyObservable);

    }

    public void notifyremovePolicyObser() {
        removePolicyObservable.notifyObservers();

    }

}
