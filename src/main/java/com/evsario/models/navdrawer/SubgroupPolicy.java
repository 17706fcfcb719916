/*
 * Holds one subgroup policy: whether it is location, time or beacon based, whether it asks for
 * progress reports, its IDs, title, definedBy text, description, image URL, question list, fence,
 * an hour-by-day schedule and beacon settings. checkTime decides from the schedule whether the
 * current hour is enabled for today. The object can be passed as a Parcelable or as a
 * Serializable. The parcel path writes the flags, strings, question list and fence, and leaves out
 * both maps.
 */
package com.evsario.models.navdrawer;

import android.os.Parcel;
import android.os.Parcelable;

import com.evsario.beacon.SelectedBeacon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SubgroupPolicy implements Parcelable, Serializable {

    private boolean isLocationBase;
    private boolean isTimeBase;
    private boolean hasProgressReport;
    private String groupID;
    private String subGroupID;
    private String policyID;
    private String policyTitle;
    private String definedBy;
    private String latestProgressReportQuestionID;
    private ArrayList<String> progressReportQuestions;
    private FenceLocation fenceLocation;
    private String description;

    /**
     * Read by checkTime, which looks up today's entry and then the current hour (0 to 23), where
     * true marks an enabled hour.
     */
    private HashMap<ScheduleConstant, HashMap<Integer, Boolean>> schedule;

    private boolean beaconBased;
    /**
     * Not part of the parcel either, so it stays null after createFromParcel.
     */
    private HashMap<SelectedBeacon, HashMap<String, Object>> beacon;

    private String policy_image_url;

    /**
     * The empty constructor leaves every flag false and every reference null; fields are then
     * filled through setters.
     */
    public SubgroupPolicy(){

    }


    /**
     * Reads in the exact order writeToParcel writes: four flag bytes, six strings, the question
     * list, the fence, then description and image URL; any nonzero flag byte counts as true.
     */
    protected SubgroupPolicy(Parcel in) {
        isLocationBase = in.readByte() != 0;
        isTimeBase = in.readByte() != 0;
        hasProgressReport = in.readByte() != 0;
        beaconBased = in.readByte() != 0;
        groupID = in.readString();
        subGroupID = in.readString();
        policyID = in.readString();
        policyTitle = in.readString();
        definedBy = in.readString();
        latestProgressReportQuestionID = in.readString();
        progressReportQuestions = in.createStringArrayList();
        fenceLocation = in.readParcelable(FenceLocation.class.getClassLoader());
        description = in.readString();
        policy_image_url = in.readString();
    }

    public String getPolicyDescription() {
        return description;
    }

    public void setPolicyDescription(String policyDescription) {
        description = policyDescription;
    }

    public String getPolicy_image_url() {
        return policy_image_url;
    }

    public void setPolicy_image_url(String policy_image_url) {
        this.policy_image_url = policy_image_url;
    }


    public boolean isBeaconBased() {
        return beaconBased;
    }

    public void setBeaconBased(boolean beaconBased) {
        this.beaconBased = beaconBased;
    }

    public HashMap<SelectedBeacon, HashMap<String, Object>> getBeacon() {
        return beacon;
    }

    public void setBeacon(HashMap<SelectedBeacon,  HashMap<String, Object>> beacon) {
        this.beacon = beacon;
    }


    public static final Creator<SubgroupPolicy> CREATOR = new Creator<SubgroupPolicy>() {
        @Override
        public SubgroupPolicy createFromParcel(Parcel in) {
            return new SubgroupPolicy(in);
        }

        @Override
        public SubgroupPolicy[] newArray(int size) {
            return new SubgroupPolicy[size];
        }
    };

    public boolean isLocationBase() {
        return isLocationBase;
    }

    public void setLocationBase(boolean locationBase) {
        isLocationBase = locationBase;
    }

    public boolean isTimeBase() {
        return isTimeBase;
    }

    public void setTimeBase(boolean timeBase) {
        isTimeBase = timeBase;
    }

    public boolean hasProgressReport() {
        return hasProgressReport;
    }

    public void setHasProgressReport(boolean hasProgressReport) {
        this.hasProgressReport = hasProgressReport;
    }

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

    public String getPolicyID() {
        return policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getPolicyTitle() {
        return policyTitle;
    }

    public void setPolicyTitle(String policyTitle) {
        this.policyTitle = policyTitle;
    }

    public String getDefinedBy() {
        return definedBy;
    }

    public void setDefinedBy(String definedBy) {
        this.definedBy = definedBy;
    }

    public String getLatestProgressReportQuestionID() {
        return latestProgressReportQuestionID;
    }

    public void setLatestProgressReportQuestionID(String latestProgressReportQuestion) {
        this.latestProgressReportQuestionID = latestProgressReportQuestion;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one that is stored, so items a
     * caller adds to the returned list stay on this policy.
     */
    public ArrayList<String> getProgressReportQuestions() {
        if (progressReportQuestions == null) {
            progressReportQuestions = new ArrayList<>();
        }
        return progressReportQuestions;
    }

    public void setProgressReportQuestions(ArrayList<String> progressReportQuestions) {
        this.progressReportQuestions = progressReportQuestions;
    }

    public FenceLocation getFenceLocation() {
        return fenceLocation;
    }

    public void setFenceLocation(FenceLocation fenceLocation) {
        this.fenceLocation = fenceLocation;
    }

    public HashMap<ScheduleConstant, HashMap<Integer, Boolean>> getSchedule() {
        return schedule;
    }

    public void setSchedule(HashMap<ScheduleConstant, HashMap<Integer, Boolean>> schedule) {
        this.schedule = schedule;
    }

    /**
     * Returns true only when today's schedule holds true for the current hour; no schedule, no
     * entry for today, no entry for the hour, or a false entry all give false.
     */
    public boolean checkTime(){

        // Uses the current time in the device's default time zone, so the answer follows the
        // device's clock and zone.
        GregorianCalendar gregorianCalendar= new GregorianCalendar();

        int day = gregorianCalendar.get(gregorianCalendar.DAY_OF_WEEK);
        // HOUR_OF_DAY runs from 0 to 23, so 2:45 p.m. reads as 14.
        int time = gregorianCalendar.get(gregorianCalendar.HOUR_OF_DAY);

        // The Calendar day (Sunday 1 through Saturday 7) is turned into the schedule's day
        // constant, whose text is then the outer key.
        ScheduleConstant today = ScheduleConstant.getConstantFromCalenderDay(day);

        // schedule entries are looked up by the day's name and the hour as text; a parceled copy
        // carries no schedule
        HashMap<Integer, Boolean> timeSchedule = this.schedule == null ? null : this.schedule.get(today.toString());

        if(timeSchedule == null){

            return false;
        }
        // The hour becomes text before lookup; at 14 the key is "14", and only an entry stored
        // under that exact text counts.
        Boolean val = timeSchedule.get(""+time);
        // The null check comes first because unboxing a missing Boolean would throw.
        if(val != null && val){

            return true;
        } else {

            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isLocationBase ? 1 : 0));
        dest.writeByte((byte) (isTimeBase ? 1 : 0));
        dest.writeByte((byte) (hasProgressReport ? 1 : 0));
        dest.writeByte((byte) (beaconBased ? 1 : 0));
        dest.writeString(groupID);
        dest.writeString(subGroupID);
        dest.writeString(policyID);
        dest.writeString(policyTitle);
        dest.writeString(definedBy);
        dest.writeString(latestProgressReportQuestionID);
        // A null question list is written as such and reads back as null, which
        // getProgressReportQuestions then replaces with an empty list.
        dest.writeStringList(progressReportQuestions);
        dest.writeParcelable(fenceLocation, flags);
        dest.writeString(description);
        dest.writeString(policy_image_url);
    }

    @Override
    public String toString() {
        // Includes both maps, which the parcel path does not carry, so a logged original and its
        // parceled copy can differ there.
        return "SubgroupPolicy{" +
                "isLocationBase=" + isLocationBase +
                ", isTimeBase=" + isTimeBase +
                ", hasProgressReport=" + hasProgressReport +
                ", groupID='" + groupID + '\'' +
                ", subGroupID='" + subGroupID + '\'' +
                ", policyID='" + policyID + '\'' +
                ", policyTitle='" + policyTitle + '\'' +
                ", description='" + description + '\'' +
                ", policy_image_url='" + policy_image_url + '\'' +
                ", definedBy='" + definedBy + '\'' +
                ", latestProgressReportQuestionID='" + latestProgressReportQuestionID + '\'' +
                ", progressReportQuestions=" + progressReportQuestions +
                ", fenceLocation=" + fenceLocation +
                ", schedule=" + schedule +
                ", beaconBased=" + beaconBased +
                ", beacon=" + beacon +
                '}';
    }
}
