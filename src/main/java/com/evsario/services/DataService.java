/*
 * Keeps an in-memory cache of groups, subgroups, users, presence, check-in records, subgroup
 * policies and recent messages, plus maps that link users to groups and subgroups in both
 * directions. One shared instance is reached through getInstance. Most add, set and remove methods
 * change the maps and then call the matching FirebaseObservers notifier so listeners can refresh.
 * Membership links are built only once the User is in the users map, so memberships reported
 * earlier are parked in a wait list and replayed by the three-argument addUser. Groups and
 * subgroups should be cached before links are made, because linking looks them up at that moment.
 */
package com.evsario.services;

import android.util.Log;

import com.evsario.firebase.FirebaseObservers;
import com.evsario.models.CheckinCurrentByuserModel;
import com.evsario.models.Group;
import com.evsario.models.Policy;
import com.evsario.models.SubGroup;
import com.evsario.models.User;
import com.evsario.ui.user_recentmessages.ChatModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DataService {
    public static String TAG = "DataService";
    private static DataService dataService;
    private HashMap<String, Group> groups = new HashMap<>();
    /**
     * Subgroups nested by group key, then by subgroup key.
     */
    private HashMap<String, HashMap<String, SubGroup>> subgroups = new HashMap<>();
    private HashMap<String, User> users = new HashMap<>();
    private HashMap<String, HashMap<String, User>> usersByGroup = new HashMap<>();
    /**
     * Keyed by subgroup key alone, not by the group and subgroup pair, so subgroups with equal
     * keys in different groups share one member map.
     */
    private HashMap<String, HashMap<String, User>> usersBySubGroup = new HashMap<>();
    /**
     * Per-user lists. Adds check contains first, so the same entry is not appended twice.
     */
    private HashMap<String, ArrayList<SubGroup>> userSubGroups = new HashMap<>();
    private HashMap<String, ArrayList<Group>> userGroups = new HashMap<>();
    private HashMap<String, Boolean> userPresence = new HashMap<>();
    private HashMap<String, CheckinCurrentByuserModel> usersubgroupCheckInInfo = new HashMap<>();
    /**
     * Values are "group/subgroup" strings, for example "g1/s2".
     */
    private HashMap<String, ArrayList<String>> userGroupSubgroupWaitList = new HashMap<>();
    /**
     * Key is groupId + "-" + subgroupId, so group "g1" and subgroup "s2" give "g1-s2".
     */
    private HashMap<String, Policy> userSubgroupPolicy = new HashMap<>();
    private HashMap<String, ChatModel> messages = new HashMap<>();

    private DataService() {

    }

    /**
     * Created on the first call. Every later call returns that same object.
     */
    public static DataService getInstance() {
        if (dataService == null) {
            dataService = new DataService();
        }
        return dataService;
    }

    public void addGroup(Group group) {
        groups.put(group.getGroupId(), group);
        FirebaseObservers.getInstance().notifyGroupObservers(group);
    }

    public void addSubGroup(String groupKey, SubGroup subGroup) {
        Log.d(TAG, "addSubGroup: GroupKEY " + groupKey + " SubKEY " + subGroup.getSubGroupid() + " subgROUP " + subGroup.toString());
        // The inner map is created when a group's first subgroup arrives.
        if (subgroups.get(groupKey) == null) {
            subgroups.put(groupKey, new HashMap<String, SubGroup>());
        }
        subgroups.get(groupKey).put(subGroup.getSubGroupid(), subGroup);
        FirebaseObservers.getInstance().notifySubgroupObservers(subGroup);
    }

    public void addUser(User user) {
        String key = user.getUserID();
        users.put(key, user);
        FirebaseObservers.getInstance().notifyUserObserver(user);
    }

    /**
     * Links the given pair and notifies subgroup observers, then replays parked pairs without
     * per-pair notifications. User observers are notified once, at the end.
     */
    public void addUser(String groupKey, String subGroupKey, User user) {
        String key = user.getUserID();
        users.put(key, user);
        addGroupAndSubgroupForUser(groupKey, subGroupKey, key, true);
        if (userGroupSubgroupWaitList.containsKey(key)) {
            // The wait-list entry is removed only when it has items. An empty list stays in the
            // map.
            if (userGroupSubgroupWaitList.get(key).size() > 0) {
                for (String groupsub : userGroupSubgroupWaitList.get(key)) {
                    // Each wait-list entry is split on "/", which cannot appear in a database key.
                    String[] tokens = groupsub.split("/");
                    addGroupAndSubgroupForUser(tokens[0], tokens[1], key,false);
                }
                userGroupSubgroupWaitList.remove(key);
            }
        }
        FirebaseObservers.getInstance().notifyUserObserver(user);
    }

    /**
     * Does nothing when the user is not cached yet, which is why callers use the wait list for
     * such users.
     */
    public void addGroupAndSubgroupForUser(String groupKey, String subGroupKey, String userId, boolean notifySubgroupObservers) {
        User user = users.get(userId);
        if (user != null) {
            if (!usersByGroup.containsKey(groupKey)) {
                usersByGroup.put(groupKey, new HashMap<String, User>());
            }
            usersByGroup.get(groupKey).put(userId, user);

            if (!usersBySubGroup.containsKey(subGroupKey)) {
                usersBySubGroup.put(subGroupKey, new HashMap<String, User>());
            }
            usersBySubGroup.get(subGroupKey).put(userId, user);

            if (!userGroups.containsKey(userId)) {
                userGroups.put(userId, new ArrayList<Group>());
            }
            // The group is null if it has not been added yet. That null is still stored in the
            // user's list, and getGroupAndSubgroupByUserId skips it.
            Group group = groups.get(groupKey);
            if (!userGroups.get(userId).contains(group)) {
                userGroups.get(userId).add(group);
            }

            if (!userSubGroups.containsKey(userId)) {
                userSubGroups.put(userId, new ArrayList<SubGroup>());
            }
            // The subgroup link and notification happen only if the subgroup is already cached.
            // Otherwise the user appears in usersBySubGroup but the subgroup does not appear in
            // userSubGroups.
            if (subgroups.get(groupKey) != null) {
                if (subgroups.get(groupKey).get(subGroupKey) != null) {
                    SubGroup subGroup = subgroups.get(groupKey).get(subGroupKey);
                    if (!userSubGroups.get(userId).contains(subGroup)) {
                        userSubGroups.get(userId).add(subGroup);
                    }
                    if (notifySubgroupObservers) {
                        FirebaseObservers.getInstance().notifySubgroupObservers(subGroup);
                    }
                }
            }
        }
    }

    //Keeps group->subgroup pairs for users that are not loaded yet; applied when the user is added
    public void addGroupAndSubgroupForUserWaitList(String groupKey, String subGroupKey, String userId) {
        if (!userGroupSubgroupWaitList.containsKey(userId)) {
            userGroupSubgroupWaitList.put(userId, new ArrayList<String>());
        }
        userGroupSubgroupWaitList.get(userId).add(groupKey + "/" + subGroupKey); //"/" is the delimiter split on in addUser

    }

    public void setUserRecentMessages(String msgkey, ChatModel msg) {
        messages.put(msgkey, msg);
        FirebaseObservers.getInstance().notifyRecentMessageObservers(msg);
    }

    /**
     * Returns the internal map itself, so a caller's changes alter the cache.
     */
    public HashMap<String, ChatModel> getUserRecentMessages() {
        return messages;
    }

    public Group getGroup(String key) {
        return groups.get(key);
    }

    public ArrayList<Group> getGroupList() {
        // A fresh copy in HashMap iteration order, so the order is unspecified.
        ArrayList<Group> result = new ArrayList<Group>();
        result.addAll(groups.values());
        return result;
    }


    public ArrayList<User> getUsersBySubgroup(String subgroupKey) {
        ArrayList<User> result = new ArrayList<>();

        // The field is set at construction. The second check turns an unknown subgroup key into an
        // empty list.
        if (usersBySubGroup != null && usersBySubGroup.get(subgroupKey) != null) {
            result.addAll(usersBySubGroup.get(subgroupKey).values());
        }
        return result;
    }

    public SubGroup getSubGroup(String groupKey, String subGroupKey) {
        if (subgroups.containsKey(groupKey)) {
            return subgroups.get(groupKey).get(subGroupKey);

        }

        return null;
    }

    public ArrayList<SubGroup> getSubGroupsByGroupId(String groupKey) {
        ArrayList<SubGroup> result = new ArrayList<SubGroup>();
        if (subgroups.containsKey(groupKey)) {
            result.addAll(subgroups.get(groupKey).values());

        }
        return result;
    }

    /**
     * Returns the stored list itself. The empty list made for an unknown user is not stored.
     */
    public ArrayList<SubGroup> getSubGroupsByUserId(String userId){
        if (userSubGroups.containsKey(userId)){
            return userSubGroups. get(userId);
        }

        return new ArrayList<SubGroup>();
    }

    /**
     * Each group maps to every subgroup cached for it, not only the user's own. For example, if
     * the user is in g1, joined only s1, and g1 has s1 and s2 cached, the result is {g1: [s1,
     * s2]}.
     */
    public HashMap<Group, ArrayList<SubGroup>> getGroupAndSubgroupByUserId(String userId) {
        ArrayList<Group> groups = userGroups.get(userId);
        HashMap<Group, ArrayList<SubGroup>> result = new HashMap<>();

        if (groups != null) {
            if (groups.size() > 0) {
                for (Group group : groups) {
                    if (group == null) {
                        continue;
                    }
                    ArrayList<SubGroup> subf = new ArrayList<SubGroup>();
                    HashMap<String, SubGroup> groupSubs = subgroups.get(group.getGroupId());
                    if (groupSubs != null) {
                        subf.addAll(groupSubs.values());
                    }
                    result.put(group, subf);
                }
            }

        }

        return result;
    }

    public HashMap<String, HashMap<String, SubGroup>> getAllSubgroups() {
        return subgroups;
    }

    /**
     * Drops the group, its subgroup map and its member map. Only the given user's group list is
     * changed.
     */
    public void removegroup(String userId, String key) {
        if (groups.containsKey(key)) {
            Group group = groups.get(key);
            groups.remove(key);
            FirebaseObservers.getInstance().notifyRemoveGroupObserver(group);

        }
        if (subgroups.containsKey(key)) {
            subgroups.remove(key);
        }
        if (usersByGroup.containsKey(key)) {
            usersByGroup.remove(key);
        }
        if (userGroups.containsKey(userId)) {
            // A Group carrying only this id is passed to ArrayList.remove, which drops the first
            // element that Group.equals counts as equal.
            Group gp = new Group();
            gp.setGroupId(key);
            userGroups.get(userId).remove(gp);
        }
    }

    public void removeSubGroup(String data_subgroup_node, String groupKey, String subgroupKey) {
        SubGroup subgroup = null;
        if (subgroups.containsKey(groupKey)) {
            if (subgroups.get(groupKey).containsKey(subgroupKey)) {
                subgroup = subgroups.get(groupKey).remove(subgroupKey);
            }
        }
        // The subgroup's member map is removed, and each member's subgroup list loses the
        // subgroup. If the subgroup was not cached, it stays null and observers receive null.
        HashMap<String, User> mapfile = usersBySubGroup.containsKey(subgroupKey) ? usersBySubGroup.remove(subgroupKey) : null;
        if (mapfile != null) {
            for (String userId : mapfile.keySet()) {
                userSubGroups.get(userId).remove(subgroup);
            }
        }
        FirebaseObservers.getInstance().notifyRemoveSubgroupObserver(subgroup);
    }

    public void removeSubgroupForSpecificUser(String userId, String groupKey, String subgroupKey) {
        // Removes one user's link in both directions. The subgroup stays cached for other members.
        SubGroup subgroup = subgroups.get(groupKey).get(subgroupKey);
        usersBySubGroup.get(subgroupKey).remove(userId);
        userSubGroups.get(userId).remove(subgroup);

        FirebaseObservers.getInstance().notifyRemoveSubgroupObserver(subgroup);
    }

    public ArrayList<User> getAllUsers() {
        // A fresh copy, so callers can change it without touching the cache.
        ArrayList<User> userList = new ArrayList<>();
        userList.addAll(users.values());
        return userList;
    }

    public User getUser(String userId) {
        return users.get(userId);
    }

    public void addUserPresence(String userId, boolean presence) {
        userPresence.put(userId, presence);
        FirebaseObservers.getInstance().notifyUserPresenceObserver();
    }

    public boolean getPresence(String userId) {
        // Users with no presence entry count as offline.
        if (userPresence.containsKey(userId)) {
            return userPresence.get(userId).booleanValue();
        }

        return false;
    }

    public void addUserCurrentCheckinInfo(String keyUser, CheckinCurrentByuserModel checkinCurrentByuserModel) {
        // One record per key. A later call replaces the earlier record.
        usersubgroupCheckInInfo.put(keyUser, checkinCurrentByuserModel);
        FirebaseObservers.getInstance().notifyUserCheckInObserver();
    }

    public CheckinCurrentByuserModel getCheckinCurrentByUserModel(String userId) {
        return usersubgroupCheckInInfo.get(userId);


    }

    public void setPolicyForSubgroup(String groupId, String subgroupId, Policy policy) {
        userSubgroupPolicy.put(groupId + "-" + subgroupId, policy);
        FirebaseObservers.getInstance().notifyPolicyObser();
    }
    public  Policy getSubgrouPolicy(String groupId, String subgroupId){
        // A null id returns null without looking up the map.
        if(groupId!=null&&subgroupId!=null){
            if (userSubgroupPolicy.containsKey(groupId+"-"+subgroupId)){
                return userSubgroupPolicy.get(groupId+"-"+subgroupId);
            }
        }
        return null;
    }
    public  void removeSubgroupPolicy(String groupId,String subgroupId){
        if(groupId!=null&&subgroupId!=null){
            // Observers are notified only when a policy was actually removed.
            if (userSubgroupPolicy.containsKey(groupId+"-"+subgroupId)){
                userSubgroupPolicy.remove(groupId+"-"+subgroupId);
                FirebaseObservers.getInstance().notifyremovePolicyObser();
            }
        }
    }
    /**
     * Empties every map without notifying observers. The singleton instance itself is kept.
     */
    public void clearAllData() {
        groups.clear();
        subgroups.clear();
        users.clear();
        usersByGroup.clear();
        usersBySubGroup.clear();
        userSubGroups.clear();
        userGroups.clear();
        userPresence.clear();
        usersubgroupCheckInInfo.clear();
        userGroupSubgroupWaitList.clear();
        userSubgroupPolicy.clear();
        messages.clear();
    }
}
