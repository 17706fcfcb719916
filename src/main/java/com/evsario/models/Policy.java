/*
 * Holds one policy as a plain data object that Gson reads and writes through the @SerializedName
 * keys and the Firebase database maps through its getters and setters. Four flags choose which
 * kinds of rule apply (location, time, progress reports, beacon), and location, beacon and
 * schedule carry the details for them. Equality and hashing rest on policyID alone, so a Policy
 * can serve as a map key or set member once its ID is set.
 */
package com.evsario.models;

import com.evsario.beacon.SelectedBeacon;
import com.google.firebase.database.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Policy class represents policies.
 */

public class Policy implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * The JSON key is image-url with a hyphen, so Gson maps this field by that key and not by the
     * Java name.
     */
    @SerializedName("image-url")
    private String policy_image_url;

    @SerializedName("policyID")
    private String policyID;

    /**
     * Stored under the JSON key defined-by; per the constructor docs it holds the ID of the user
     * who defined the policy.
     */
    @SerializedName("defined-by")
    private String definedBy;

    /**
     * The four flags default to false, so a Policy built by the no-arg constructor, or parsed from
     * JSON that lacks the key, has that feature off.
     */
    @SerializedName("locationBased")
    private boolean locationBased = false;

    @SerializedName("timeBased")
    private boolean timeBased = false;

    @SerializedName("progressReport")
    private boolean progressReport = false;

    /**
     * Neither constructor sets this flag; it stays false until setBeaconBased is called or the
     * parsed data supplies beaconBased.
     */
    @SerializedName("beaconBased")
    private boolean beaconBased = false;

    @SerializedName("latestProgressReportQuestionID")
    private String latestProgressReportQuestionID;

    @SerializedName("timestamp")
    private long timestamp;

    private Location location;

    /**
     * Set only through setBeacon; unlike location it is not excluded from Firebase mapping.
     */
    private SelectedBeacon beacon;

    /**
     * A HashMap represents the schedule of Policy.
     */
    @SerializedName("schedule")
    private HashMap<String, HashMap<Integer, Boolean>> schedule;

    /**
     * Default constructor
     */
    public Policy() {
    }

    /**
     * Constructor
     *
     * @param title                          This is the title of policy
     * @param description                    This is the description of policy
     * @param policy_image_url               This is the policy image
     * @param policyID                       This is the policyID
     * @param definedBy                      This represents the id of user who defined the policy
     * @param locationBased                  A check for whether the policy is location based
     * @param timeBased                      A check for whether the policy is time oriented
     * @param progressReport                 A check for whether the policy generates progress reports or not
     * @param latestProgressReportQuestionID ID of latest question for progress reports
     * @param timestamp                      Timestamp at which policy was defined
     * @param location                       This represents the location associated with policy
     * @param schedule                       This stores the schedule of Policy.
     */
    public Policy(String title,
                  String description,
                  String policy_image_url,
                  String policyID,
                  String definedBy,
                  boolean locationBased,
                  boolean timeBased,
                  boolean progressReport,
                  String latestProgressReportQuestionID,
                  long timestamp,
                  Location location,
                  HashMap<String, HashMap<Integer, Boolean>> schedule) {
        // Stores every argument as given, including the caller's schedule map reference, so later
        // changes to that map show through getSchedule; beacon and beaconBased keep their
        // defaults.
        this.title = title;
        this.description = description;
        this.policy_image_url = policy_image_url;
        this.policyID = policyID;
        this.definedBy = definedBy;
        this.locationBased = locationBased;
        this.timeBased = timeBased;
        this.progressReport = progressReport;
        this.latestProgressReportQuestionID = latestProgressReportQuestionID;
        this.timestamp = timestamp;
        this.location = location;
        this.schedule = schedule;
    }

    /**
     * Same as the full constructor but without description and image URL, which stay null.
     */
    public Policy(String title,
                  String policyID,
                  String definedBy,
                  boolean locationBased,
                  boolean timeBased,
                  boolean progressReport,
                  String latestProgressReportQuestionID,
                  long timestamp,
                  Location location,
                  HashMap<String, HashMap<Integer, Boolean>> schedule) {
        this.title = title;
        this.policyID = policyID;
        this.definedBy = definedBy;
        this.locationBased = locationBased;
        this.timeBased = timeBased;
        this.progressReport = progressReport;
        this.latestProgressReportQuestionID = latestProgressReportQuestionID;
        this.timestamp = timestamp;
        this.location = location;
        this.schedule = schedule;
    }

    @Override
    public String toString() {
        // Nested location and beacon are printed through their own toString; a null one prints as
        // null.
        return "Policy{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", policy_image_url='" + policy_image_url + '\'' +
                ", policyID='" + policyID + '\'' +
                ", definedBy='" + definedBy + '\'' +
                ", locationBased=" + locationBased +
                ", timeBased=" + timeBased +
                ", progressReport=" + progressReport +
                ", latestProgressReportQuestionID='" + latestProgressReportQuestionID + '\'' +
                ", timestamp=" + timestamp +
                ", beaconBased=" + beaconBased +
                ", location=" + location +
                ", beacon=" + beacon +
                ", schedule=" + schedule +
                '}';
    }

    public boolean isBeaconBased() {
        return beaconBased;
    }

    public void setBeaconBased(boolean beaconBased) {
        this.beaconBased = beaconBased;
    }

    public SelectedBeacon getBeacon() {
        return beacon;
    }

    public void setBeacon(SelectedBeacon beacon) {
        this.beacon = beacon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPolicy_image_url() {
        return policy_image_url;
    }

    public void setPolicy_image_url(String policy_image_url) {
        this.policy_image_url = policy_image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPolicyID() {
        return policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getDefinedBy() {
        return definedBy;
    }

    public void setDefinedBy(String definedBy) {
        this.definedBy = definedBy;
    }

    public boolean isLocationBased() {
        return locationBased;
    }

    public void setLocationBased(boolean locationBased) {
        this.locationBased = locationBased;
    }

    public boolean isTimeBased() {
        return timeBased;
    }

    public void setTimeBased(boolean timeBased) {
        this.timeBased = timeBased;
    }

    public boolean isProgressReport() {
        return progressReport;
    }

    public void setProgressReport(boolean progressReport) {
        this.progressReport = progressReport;
    }

    public String getLatestProgressReportQuestionID() {
        return latestProgressReportQuestionID;
    }

    public void setLatestProgressReportQuestionID(String latestProgressReportQuestionID) {
        this.latestProgressReportQuestionID = latestProgressReportQuestionID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public Location getLocation() {
        return location;
    }

    @Exclude
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this Policy.
     */
    public HashMap<String, HashMap<Integer, Boolean>> getSchedule() {
        return schedule;
    }

    public void setSchedule(HashMap<String, HashMap<Integer, Boolean>> schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Policy policy = (Policy) o;

        // Two policies with the same policyID are equal whatever their other fields; if this
        // policyID is null the result is false for any other object, so an ID-less Policy equals
        // only itself.
        if (policyID == null || !policyID.equals(policy.getPolicyID())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when policyID is null, matching equals. Setting the ID
        // after the object is in a HashSet or HashMap changes its hash, and the entry can then no
        // longer be found.
        return policyID != null ? policyID.hashCode() : System.identityHashCode(this);
    }

}
