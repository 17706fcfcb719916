package com.evsario.models;

import java.util.ArrayList;

/**
 * One member row of the members puller: who the user is, whether they are online and checked in,
 * and the group/subgroup pairs they belong to. Built in memory only, never stored.
 */
public class ModelforPuller {

    private String userId;
    private String groupId;
    private String firstName;
    private String lastName;
    private String userImage;
    private boolean checkPresence;
    private boolean isCheckedIn;
    private long timeStamp;
    /**
     * "groupId - subgroupId" of the user's current (or last) check-in.
     */
    private String currentCheckinSubGroup;
    private ArrayList<SubGroupBaseForPuller> subGroupList;

    public ModelforPuller() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setCheckPresence(boolean checkPresence) {
        this.checkPresence = checkPresence;
    }

    public boolean getIsCheckedIn() {
        return isCheckedIn;
    }

    public void setIsCheckedIn(boolean isCheckedIn) {
        this.isCheckedIn = isCheckedIn;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCurrentCheckinSubGroup() {
        return currentCheckinSubGroup;
    }

    public void setCurrentCheckinSubGroup(String currentCheckinSubGroup) {
        this.currentCheckinSubGroup = currentCheckinSubGroup;
    }

    public ArrayList<SubGroupBaseForPuller> getSubGroupList() {
        return subGroupList;
    }

    public void setSubGroupList(ArrayList<SubGroupBaseForPuller> subGroupList) {
        this.subGroupList = subGroupList;
    }
}
