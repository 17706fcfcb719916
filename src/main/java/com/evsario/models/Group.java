/*
 * Describes one group for both the Firebase Realtime Database mapper and Gson: title, description,
 * contact details, time zone, owner, counts, logo, privacy setting and allowed domains.
 * @SerializedName sets only the Gson keys, while the Firebase mapper takes its keys from getter
 * and setter names and, because of @IgnoreExtraProperties, ignores unknown keys without warning.
 * equals and hashCode depend solely on groupId, which neither mapper fills in, so callers set it
 * with setGroupId after reading. Every constructor except the no-arg one creates the nested
 * LogoImage and MembersCheckedIn objects, so a group built in code never has them null.
 */
package com.evsario.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

@IgnoreExtraProperties
public class Group implements Serializable {


    @SerializedName("address")
    private String address;     // Address in text format
    @SerializedName("desc")
    private String desc;        // Group Desc
    private transient String groupId;  // Group ID
    @SerializedName("title")
    private String title;  // Group Title
    @SerializedName("timeZone")
    private String timeZone;    // Group time zone
    @SerializedName("phone")
    private String phone;       // Contact Number
    @SerializedName("members-count")
    private int membersCount;   // Group member count
    @SerializedName("members-checked-in")
    private MembersCheckedIn membersCheckedIn;  // Check in
    @SerializedName("logo-image")
    private LogoImage logoImage;
    /**
     * The Gson key privacy fills invitationType; this class does not define what each int value
     * means.
     */
    @SerializedName("privacy")
    private int invitationType;
    @SerializedName("subgroups-count")
    private int subgroupsCount;
    @SerializedName("group-owner-id")
    private String groupOwnerId;    // GroupOwnerID
    /**
     * The Gson key address-title fills physicalLocation, which is kept apart from the address
     * field and its key address.
     */
    @SerializedName("address-title")
    private String physicalLocation;
    @SerializedName("owner-img-url")
    private String groupOwnerImageUrl;
    @SerializedName("pronunciation")
    private String pronunciation;

    private String[] allowedDomains;


    /**
     * No constructor sets this; it stays 0 until setTimestamp or deserialization supplies a value.
     */
    @SerializedName("timestamp")
    private long timestamp; // Group timestamp

    /**
     * The Firebase mapper needs a public no-arg constructor to build a Group from a snapshot and
     * then fills the fields through setters.
     */
    public Group() {

    }

    /**
     * Used when the counts are already known: checkedInCount is wrapped in a new MembersCheckedIn
     * and a default LogoImage is attached, while groupOwnerId, physicalLocation and timestamp stay
     * unset.
     */
    public Group(String groupId, String title, String desc, String timeZone, String phone, String address, int subgroupsCount,
                 int membersCount, int checkedInCount, int invitationType) {
        this.address = address;
        this.desc = desc;
        this.groupId = groupId;
        this.title = title;
        this.timeZone = timeZone;
        this.phone = phone;
        this.membersCount = membersCount;
        this.membersCheckedIn = new MembersCheckedIn(checkedInCount);
        this.logoImage = new LogoImage();
        this.invitationType = invitationType;
        this.subgroupsCount = subgroupsCount;
    }

    /**
     * Builds a new group: member and checked-in counts start at 0, subgroupsCount stays 0, and the
     * logo starts from the LogoImage defaults.
     */
    public Group(String groupId, String title, String desc, String timeZone, String phone, String address,
                 int invitationType, String ownerId, String physicalLocation) {
        this.address = address;
        this.desc = desc;
        this.groupOwnerId = ownerId;
        this.logoImage = new LogoImage();
        this.membersCheckedIn = new MembersCheckedIn(0);
        this.membersCount = 0;
        this.groupId = groupId;
        this.title = title;
        this.timeZone = timeZone;
        this.phone = phone;
        this.physicalLocation = physicalLocation;
        this.invitationType = invitationType;

    }

    /**
     * Delegates to the nine-argument constructor, then adds the owner image URL.
     */
    public Group(String groupId, String title, String desc, String timeZone, String phone, String address,
                 int invitationType, String ownerId, String physicalLocation, String ownerImageUrl) {
        this(groupId, title, desc, timeZone, phone, address, invitationType, ownerId, physicalLocation);
        this.groupOwnerImageUrl = ownerImageUrl;


    }


    /**
     * pronunciation comes third, between title and desc; because its neighbors are all Strings, a
     * call that swaps them still compiles.
     */
    public Group(String groupId, String title, String pronunciation, String desc, String timeZone, String phone, String address,
                 int invitationType, String ownerId, String physicalLocation, String ownerImageUrl) {
        this(groupId, title, desc, timeZone, phone, address, invitationType, ownerId, physicalLocation);
        this.groupOwnerImageUrl = ownerImageUrl;
        this.pronunciation = pronunciation;


    }

    @Override
    public String toString() {
        // Each field sits on its own line; Arrays.toString prints allowedDomains as null when
        // unset instead of throwing.
        return "Group{" +
                "\ngroupId='" + groupId + '\'' +
                ",\n title='" + title + '\'' +
                ",\n desc='" + desc + '\'' +
                ",\n timestamp=" + timestamp +
                ",\n timeZone='" + timeZone + '\'' +
                ",\n phone='" + phone + '\'' +
                ",\n address='" + address + '\'' +
                ",\n physicalLocation='" + physicalLocation + '\'' +
                ", \ngroupOwnerId='" + groupOwnerId + '\'' +
                ", \nsubgroupsCount=" + subgroupsCount +
                ", \nmembersCount=" + membersCount +
                ", \nmembersCheckedIn=" + membersCheckedIn +
                ",\n invitationType=" + invitationType +
                ",\n logoImage=" + logoImage +
                ", \ngroupOwnerImageUrl='" + groupOwnerImageUrl + '\'' +
                ", \nallowedDomains=" + Arrays.toString(allowedDomains) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests on groupId alone, so two copies of the same group with different titles
        // are equal, while two Groups with null IDs are equal only if they are the same object.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Group group = (Group) o;
        return groupId != null && groupId.equals(group.groupId);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null ID, which stays consistent with equals because such groups are
        // equal only to themselves.
        return groupId != null ? groupId.hashCode() : 0;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public int getInvitationType() {
        return invitationType;
    }

    public void setInvitationType(int invitationType) {
        this.invitationType = invitationType;
    }

    @Exclude
    public void setAllowedDomains(String allowedDomains[]) {
        this.allowedDomains = allowedDomains;
    }

    @Exclude
    public String[] getAllowedDomains() {
        return allowedDomains;
    }


    @Exclude
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Exclude
    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(String location) {
        this.physicalLocation = location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getGroupOwnerId() {
        return groupOwnerId;
    }

    public void setGroupOwnerId(String groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSubgroupsCount() {
        return subgroupsCount;
    }

    public void setSubgroupsCount(int subgroupsCount) {
        this.subgroupsCount = subgroupsCount;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public MembersCheckedIn getMembersCheckedIn() {
        return membersCheckedIn;
    }

    public void setMembersCheckedIn(MembersCheckedIn membersCheckedIn) {
        this.membersCheckedIn = membersCheckedIn;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public LogoImage getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(LogoImage logoImage) {
        this.logoImage = logoImage;
    }

    public String getGroupOwnerImageUrl() {
        return groupOwnerImageUrl;
    }

    public void setGroupOwnerImageUrl(String groupOwnerImageUrl) {
        this.groupOwnerImageUrl = groupOwnerImageUrl;
    }


    /**
     * Static nested class, so an instance is not tied to any Group. A new
     * instance defaults to the stock group image URL and to empty id, bucket and media type.
     */
    @IgnoreExtraProperties
    public static class LogoImage implements Serializable {

        private String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com" +
                "/o/defaults%2Fgroup.png?alt=media&token=YOUR_STORAGE_TOKEN";
        private String id = "";
        /**
         * The Gson key is bucket-name; the Firebase mapper uses the accessor name instead.
         */
        @SerializedName("bucket-name")
        private String bucketName = "";
        /**
         * Declared as Object and starting as the Integer 1, so callers of getSource must check the
         * runtime type before casting.
         */
        private Object source = 1;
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

        public Object getSource() {
            return source;
        }

        public void setSource(Object source) {
            this.source = source;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }
    }

    /**
     * Nested class holding only the checked-in count; the no-arg constructor leaves the count at 0.
     */
    public static class MembersCheckedIn implements Serializable {
        private int count;

        /**
         * Lets a mapper create the object before setting count; count stays 0 until setCount runs.
         */
        public MembersCheckedIn() {

        }

        public MembersCheckedIn(int count) {
            this.count = count;
        }

        public void setCount(int count) {
            this.count = count;

        }

        public int getCount() {
            return count;
        }

    }
}
