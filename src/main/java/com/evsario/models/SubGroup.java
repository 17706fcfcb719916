package com.evsario.models;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents subgroups in a group.
 *
 */

public class SubGroup implements Serializable {
    @SerializedName("title")
    private String title;

    @SerializedName("desc")
    private String desc;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("members-count")
    private int membersCount;

    @SerializedName("microgroups-count")
    private int microgroupsCount;

    /**
     * With no SerializedName, Gson uses the key "groupid". Neither constructor sets it.
     */
    private String groupid;

    /**
     * Because the field is transient, Gson and Java serialization both skip the ID, and Exclude on
     * its accessors makes Firebase skip it too. Any copy read back has a null ID until
     * setSubGroupid is called.
     */
    private transient String subGroupid;

    @SerializedName("logo-image")
    private LogoImage logoImage;

    @SerializedName("owner-img-url")
    private String subgroupOwnerImageURL;

    @SerializedName("subgroup-owner-id")
    private String subGroupOwnerId;

    /**
     * MembersCheckedIn and LogoImage are static nested classes. No instance is tied to an
     * enclosing SubGroup.
     */
    @SerializedName("members-checked-in")
    private MembersCheckedIn membersCheckedIn;

    @SerializedName("pronunciation")
    private String subGroupPronunciation;

    /**
     * Default constructor
     */
    public SubGroup() {
    }

    /**
     * Constructor
     *
     * @param subGroupid      The ID associate with the SubGroup
     * @param title           The title of SubGroup
     * @param desc            Brief Description about the subgroup
     * @param membersCount    The total count of members in the subgroup
     * @param checkedInMember The count of members who are checked-in
     */
    public SubGroup(String subGroupid, String title, String desc, int membersCount, int checkedInMember) {
        // microgroupsCount, timestamp, groupid and the owner fields keep their default values
        // here. Only the listed values are set.
        this.title = title;
        this.desc = desc;
        this.microgroupsCount = microgroupsCount;
        this.membersCount = membersCount;
        // The checked-in count is wrapped in a new MembersCheckedIn owned by this SubGroup, so
        // getMembersCheckedIn is not null after this constructor.
        this.membersCheckedIn = new MembersCheckedIn(checkedInMember);
        this.subGroupid = subGroupid;
        // A fresh LogoImage carries the default URL, an empty id, bucket name and media type, and
        // source 1.
        this.logoImage = new LogoImage();
    }

    /**
     * Constructor
     *
     * @param subGroupid              The ID associate with the SubGroup
     * @param title                   The title of SubGroup
     * @param subGroupPronunciation   The pronunciation of the SubGroup title
     * @param desc                    Brief Description about the subgroup
     * @param membersCount            The total count of members in the subgroup
     * @param checkedInMembersOfGroup The count of members who are checked-in
     */
    public SubGroup(String subGroupid, String title, String subGroupPronunciation, String desc, int membersCount, int checkedInMembersOfGroup) {
        // Same as the shorter constructor, with the pronunciation of the title added.
        this.title = title;
        this.subGroupPronunciation = subGroupPronunciation;
        this.desc = desc;
        this.microgroupsCount = microgroupsCount;
        this.membersCount = membersCount;
        this.membersCheckedIn = new MembersCheckedIn(checkedInMembersOfGroup);
        this.subGroupid = subGroupid;
        this.logoImage = new LogoImage();
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /**
     * Get id of user who owns a SubGroups
     *
     * @return OwnerID associated with the SubGroup
     */
    public String getSubGroupOwnerId() {
        return subGroupOwnerId;
    }

    /**
     * Set id of user who owns a SubGroup
     *
     * @param subGroupOwnerId The ownerID associated with the SubGroup
     */
    public void setSubGroupOwnerId(String subGroupOwnerId) {
        this.subGroupOwnerId = subGroupOwnerId;
    }

    /**
     * Get Image associated with owner of SubGroup
     *
     * @return The URL of image
     */
    public String getOwnerImageURL() {
        return subgroupOwnerImageURL;
    }

    /**
     * Set Image associated with owner of SubGroup
     *
     * @param ownerImageURL The URL of image
     */
    public void setOwnerImageURL(String ownerImageURL) {
        this.subgroupOwnerImageURL = ownerImageURL;
    }

    /**
     * Get id of SubGroup
     *
     * @return SubGroupID associated with the SubGroup
     */
    @Exclude
    public String getSubGroupid() {
        // Returns null for a SubGroup built by the default constructor or read back from storage,
        // until the ID is set.
        return subGroupid;
    }

    /**
     * Set id of SubGroup
     *
     * @param subGroupid The SubGroupID associated with the SubGroup
     */
    @Exclude
    public void setSubGroupid(String subGroupid) {
        this.subGroupid = subGroupid;
    }

    /**
     * Get Title of SubGroup
     *
     * @return The title of SubGroup
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set title of SubGroup
     *
     * @param title The title of SubGroup
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get description of SubGroup
     *
     * @return The description of SubGroup
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Set description of SubGroup
     *
     * @param desc The description of SubGroup
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Get timestamp of SubGroup
     *
     * @return The SubGroup created timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Set timestamp of SubGroup
     *
     * @param timestamp The SubGroup created timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Get total members in SubGroup
     *
     * @return total members count
     */
    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public int getMicrogroupsCount() {
        return microgroupsCount;
    }

    public void setMicrogroupsCount(int microgroupsCount) {
        this.microgroupsCount = microgroupsCount;
    }

    /**
     * Null after the default constructor unless loaded data supplies it.
     */
    public MembersCheckedIn getMembersCheckedIn() {
        return membersCheckedIn;
    }

    public void setMembersCheckedIn(MembersCheckedIn membersCheckedIn) {
        this.membersCheckedIn = membersCheckedIn;
    }

    public String getSubGroupPronunciation() {
        return subGroupPronunciation;
    }

    public void setSubGroupPronunciation(String subGroupPronunciation) {
        this.subGroupPronunciation = subGroupPronunciation;
    }

    /**
     * Null after the default constructor unless loaded data supplies a logo. Only the other
     * constructors create one.
     */
    public LogoImage getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(LogoImage logoImage) {
        this.logoImage = logoImage;
    }

    /**
     * groupid and subGroupPronunciation are not included here.
     */
    @Override
    public String toString() {
        return "SubGroup{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", timestamp=" + timestamp +
                ", membersCount=" + membersCount +
                ", microgroupsCount=" + microgroupsCount +
                ", subGroupid='" + subGroupid + '\'' +
                ", logoImage=" + logoImage +
                ", subgroupOwnerImageURL='" + subgroupOwnerImageURL + '\'' +
                ", subGroupOwnerId='" + subGroupOwnerId + '\'' +
                ", membersCheckedIn=" + membersCheckedIn +
                '}';
    }

    /**
     * Equality goes by subGroupid alone and requires an exact class match. Because that ID is
     * transient, a deserialized copy equals nothing but itself until its ID is set again.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubGroup subGroup = (SubGroup) o;

        if (subGroupid == null || !subGroupid.equals(subGroup.getSubGroupid())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return subGroupid != null ? subGroupid.hashCode() : 0;
    }

    /**
     * Nested class to represent the count of members checked in the SubGroup.
     */
    public static class MembersCheckedIn implements Serializable {
        /**
         * A plain int, so a missing value reads as 0.
         */
        private int count;

        /**
         * Defualt Constructor
         */
        public MembersCheckedIn() {
        }

        /**
         * Constructor
         *
         * @param count The count of members checked-in
         */
        public MembersCheckedIn(int count) {
            this.count = count;
        }

        /**
         * Set total members checked in
         *
         * @param count Set count of members checked-in
         */
        public void setCount(int count) {
            this.count = count;
        }

        /**
         * Get total members checked in
         *
         * @return The count of members checked-in
         */
        public int getCount() {
            return count;
        }
    }

    /**
     * Nested class to represent the logo image of the subgroup.
     */
    public static class LogoImage implements Serializable {

        // Default logo image URL
        private String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fsubgroup2018.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        /**
         * These defaults apply to every new LogoImage, including those the SubGroup constructors
         * create, so none of its fields start out null.
         */
        private String id = "";

        @SerializedName("bucket-name")
        private String bucketName = "";
        private int source = 1;
        private String mediaType = "";

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }
    }
}
