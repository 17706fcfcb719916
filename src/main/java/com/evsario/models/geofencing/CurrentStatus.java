/*
 * Holds one check-in state for a subgroup: a type code where 1 means checked in, the group and
 * subgroup IDs, and a "group/subgroup" URL built once at construction. That URL is the key matched
 * against geofence request IDs in checkIfEnteredOneOfFences, the same text that
 * FenceLocation.getFenceID and SubGroup.getSubGroupUrl build. A SubGroup using the subgroup ID as
 * both key and name is made from the same IDs. The beacon UUID is static, so every instance shares
 * it and the second constructor overwrites it for all of them.
 */
package com.evsario.models.geofencing;

import com.evsario.models.navdrawer.SubGroup;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

public class CurrentStatus {
    private long mType;
    private String mGroupID;
    private String mSubGroupID;
    private String mSubGroupURL;
    private SubGroup mSubGroup;
    private long timeStamp;
    boolean mAutomaticCheckIn;
    private long sourceType;
    private static String beaconUUID;
    private long sourceDeviceType;


    public CurrentStatus(long s, String groupid, String subgroupid, boolean automatic) {
        mType = s;
        mAutomaticCheckIn = automatic;
        mGroupID = groupid;
        mSubGroupID = subgroupid;
        mSubGroupURL = groupid + "/" + subgroupid;
        mSubGroup = new SubGroup(mSubGroupID, mSubGroupID, mGroupID);
    }

    public CurrentStatus(long s, String groupid, String subgroupid, String beaconuuid,boolean automatic) {
        mType = s;
        beaconUUID = beaconuuid;
        mAutomaticCheckIn = automatic;
        mGroupID = groupid;
        mSubGroupID = subgroupid;
        mSubGroupURL = groupid + "/" + subgroupid;
        mSubGroup = new SubGroup(mSubGroupID, mSubGroupID, mGroupID);
    }

    /**
     * Argument order differs from the field names: the second argument is the source device type,
     * which also sets automatic check-in, and the last is the status type tested by isCheckedIn.
     */
    public CurrentStatus(String mGroupID, long type,long sourceType, String mSubGroupID, long timeStamp, long mType) {
        this.mGroupID = mGroupID;
        this.sourceType = sourceType;
        this.sourceDeviceType = type;
        this.mSubGroupID = mSubGroupID;
        this.timeStamp = timeStamp;
        this.mType = mType;
        this.mSubGroupURL =  mGroupID + "/" + mSubGroupID;
        this.mSubGroup = new SubGroup(mSubGroupID, mSubGroupID, mGroupID);
        // Automatic check-in comes from the device type.
        setAutomaticCheckIn(type);
    }

    public long getSourceDeviceType() {
        return sourceDeviceType;
    }

    public void setSourceDeviceType(long sourceDeviceType) {
        this.sourceDeviceType = sourceDeviceType;
    }

    public static String getBeaconUUID() {
        return beaconUUID;
    }

    public static void setBeaconUUID(String beaconUUID) {
        CurrentStatus.beaconUUID = beaconUUID;
    }

    public long getSourceType() {
        return sourceType;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isAutomaticCheckIn() {
        return mAutomaticCheckIn;
    }

    /**
     * Only the low 32 bits survive the int cast, so 1 gives true, 2 gives false, and 4294967297
     * also gives true.
     */
    public void setAutomaticCheckIn(long deviceType) {
        Integer deviceTypeInt = Integer.valueOf((int) deviceType);
        if (deviceTypeInt == 1){
            mAutomaticCheckIn = true;
        } else {
            mAutomaticCheckIn = false;
        }
    }

    public long getType() {
        return mType;
    }

    public String getSubGroupURL() {
        return mSubGroupURL;
    }

    public boolean isCheckedIn() {
        return (mType == 1L);
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getSubGroupID() {
        return mSubGroupID;
    }

    /**
     * Changes the caller's list: on success the list is left starting at the matching fence, and
     * with no match it ends empty. Example: [a/x, g/s] with URL g/s loses a/x and returns true,
     * and an empty list returns false at once.
     */
    public boolean checkIfEnteredOneOfFences(ArrayList<Geofence>listOfEntered){
        // drops entries from the front of the list until the current subgroup's fence is first,
        // then reports whether it was found
        while (listOfEntered.size() > 0 ){
            if (!listOfEntered.get(0).getRequestId().equals(mSubGroupURL)){
                listOfEntered.remove(0);
                continue;
            }
            break;
        }
        if (listOfEntered.size() > 0 ){
            if (listOfEntered.get(0).getRequestId().equals(mSubGroupURL)){
               return  true;
            }
        }
        return false;
    }
    public SubGroup getSubGroup() {
        return mSubGroup;
    }
}
