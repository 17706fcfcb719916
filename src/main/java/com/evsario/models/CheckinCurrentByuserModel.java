/*
 * Models the check-in a user currently has, as mapped by Gson: group and subgroup IDs, a timestamp
 * and three numeric codes. @SerializedName ties each field to its JSON key, so the Java field
 * names can change without altering the JSON format. Every field has a getter and a setter, and
 * toString prints all of them.
 */
package com.evsario.models;

import com.google.gson.annotations.SerializedName;

public class CheckinCurrentByuserModel {


        @SerializedName("groupID")
        private String groupID;
        /**
         * Hyphenated JSON keys cannot be Java identifiers, so this annotation is what maps
         * source-device-type and source-type onto camel-case fields.
         */
        @SerializedName("source-device-type")
        private long sourceDeviceType;
        @SerializedName("source-type")
        private long sourceType;
        @SerializedName("subgroupID")
        private String subgroupID;
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("type")
        private long type;

    /**
     * Lets Gson create an instance and then fill the fields from JSON; until then the IDs are null
     * and the longs 0.
     */
    public CheckinCurrentByuserModel() {
    }

    @Override
        public String toString() {
            return "CheckinCurrentByuserModel{" +
                    "groupID='" + groupID + '\'' +
                    ", sourceDeviceType=" + sourceDeviceType +
                    ", sourceType=" + sourceType +
                    ", subgroupID='" + subgroupID + '\'' +
                    ", timestamp=" + timestamp +
                    ", type=" + type +
                    '}';
        }

    /**
     * Argument order follows the field order; the two ID strings and the four longs can be swapped
     * among themselves without a compile error.
     */
    public CheckinCurrentByuserModel(String groupID, long sourceDeviceType, long sourceType, String subgroupID, long timestamp, long type) {
        this.groupID = groupID;
        this.sourceDeviceType = sourceDeviceType;
        this.sourceType = sourceType;
        this.subgroupID = subgroupID;
        this.timestamp = timestamp;
        this.type = type;
    }

    public String getGroupID() {
            return groupID;
        }

        public void setGroupID(String groupID) {
            this.groupID = groupID;
        }

        public long getSourceDeviceType() {
            return sourceDeviceType;
        }

        public void setSourceDeviceType(long sourceDeviceType) {
            this.sourceDeviceType = sourceDeviceType;
        }

        public long getSourceType() {
            return sourceType;
        }

        public void setSourceType(long sourceType) {
            this.sourceType = sourceType;
        }

        public String getSubgroupID() {
            return subgroupID;
        }

        public void setSubgroupID(String subgroupID) {
            this.subgroupID = subgroupID;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getType() {
            return type;
        }

        public void setType(long type) {
            this.type = type;
        }

    }
