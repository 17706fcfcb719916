/*
 * Describes one circular geofence for a subgroup: group, subgroup and policy IDs, a title, a
 * center point and an integer radius. It moves between Android components as a Parcelable, written
 * by writeToParcel and rebuilt through CREATOR and the Parcel constructor, and is nested inside
 * SubgroupPolicy's own parcel. getFenceID joins the group and subgroup IDs with a slash, the same
 * form CurrentStatus compares against geofence request IDs.
 */
package com.evsario.models.navdrawer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class FenceLocation implements Parcelable{

    String groupID, subGroupID, policyID, title;
    LatLng latLng;
    int radius;

    public FenceLocation () {
        // default public constructor
    }

    public FenceLocation(String groupID, String subGroupID, String policyID, String title, int radius, LatLng latLng) {
        this.groupID = groupID;
        this.subGroupID = subGroupID;
        this.policyID = policyID;
        this.radius = radius;
        this.latLng = latLng;
        this.title = title;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side alone
     * shifts every later value.
     */
    protected FenceLocation(Parcel in) {
        groupID = in.readString();
        subGroupID = in.readString();
        policyID = in.readString();
        title = in.readString();
        radius = in.readInt();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    public static final Creator<FenceLocation> CREATOR = new Creator<FenceLocation>() {
        @Override
        public FenceLocation createFromParcel(Parcel in) {
            return new FenceLocation(in);
        }

        @Override
        public FenceLocation[] newArray(int size) {
            return new FenceLocation[size];
        }
    };

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getSubGroupID() {
        return subGroupID;
    }

    public void setSubGroupID(String subGroupID) {
        this.subGroupID = subGroupID;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getPolicyID() {
        return policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Example: group g1 and subgroup s2 give "g1/s2"; a null ID appears as the text "null".
     */
    public String getFenceID() {
        return groupID + "/" + subGroupID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupID);
        dest.writeString(subGroupID);
        dest.writeString(policyID);
        dest.writeString(title);
        dest.writeInt(radius);
        // LatLng is itself Parcelable, so it is written with the same flags and read back with its
        // own class loader.
        dest.writeParcelable(latLng, flags);
    }
}
