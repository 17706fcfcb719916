/*
 * Names one subgroup inside a group by key, display name and group ID, and carries whether it has
 * a policy plus the SubgroupPolicy itself. Instances cross Android component boundaries as
 * Parcelables. The policy is nested through its own writeToParcel, so anything that class leaves
 * out of its parcel is lost here too. getSubGroupUrl gives the "group/key" text used to match
 * fences.
 */
package com.evsario.models.navdrawer;

import android.os.Parcel;
import android.os.Parcelable;

public class SubGroup implements Parcelable {

    private String key;
    private String name;
    private String groupID;
    private boolean hasPolicy;
    private SubgroupPolicy subgroupPolicy;



    public SubGroup(){
    }

    public void setGroupID(String mGroupID) {
        this.groupID = mGroupID;
    }

    /**
     * Leaves groupID null, so getSubGroupUrl yields "null/key" until setGroupID is called.
     */
    public SubGroup(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public SubGroup(String key, String name, String groupID) {
        this.key = key;
        this.name = name;
        this.groupID = groupID;
    }


    /**
     * Order must mirror writeToParcel; the boolean travels as one byte, and only 0x01 reads back
     * as true.
     */
    private SubGroup(Parcel in) {
        key = in.readString();
        name = in.readString();
        groupID = in.readString();
        hasPolicy = in.readByte() == 0x01;
        subgroupPolicy = in.readParcelable(SubgroupPolicy.class.getClassLoader());
    }

    public static final Creator<SubGroup> CREATOR = new Creator<SubGroup>() {
        @Override
        public SubGroup createFromParcel(Parcel in) {
            return new SubGroup(in);
        }

        @Override
        public SubGroup[] newArray(int size) {
            return new SubGroup[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasPolicy() {
        return hasPolicy;
    }

    public void setHasPolicy(boolean hasPolicy) {
        this.hasPolicy = hasPolicy;
    }

    public SubgroupPolicy getSubgroupPolicy() {
        return subgroupPolicy;
    }

    public void setSubgroupPolicy(SubgroupPolicy subgroupPolicy) {
        this.subgroupPolicy = subgroupPolicy;
    }

    public String getGroupID() {
        return groupID;
    }

    /**
     * Example: group g1 and key s2 give "g1/s2", the same text CurrentStatus stores as its
     * subgroup URL.
     */
    public String getSubGroupUrl(){
        return this.groupID + "/" + this.key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(groupID);
        dest.writeByte((byte) (hasPolicy ? 0x01 : 0x00));
        // A null policy is allowed; the matching readParcelable returns null for it.
        dest.writeParcelable(subgroupPolicy, flags);
    }

    @Override
    public String toString() {
        return "SubGroup{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", groupID='" + groupID + '\'' +
                ", hasPolicy=" + hasPolicy +
                ", subgroupPolicy=" + subgroupPolicy +
                '}';
    }
}
