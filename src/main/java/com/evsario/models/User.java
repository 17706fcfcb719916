/*
 * Plain data holder for a user, with two constructors for building one in code and a no-argument
 * one for Gson. Most fields have a getter and a setter. Identity rests on userID alone: equals and
 * hashCode ignore every other field, so two objects with different names but the same ID count as
 * the same key in a set or map. toString prints only the ID, email, names and image path, so
 * password and token never appear in it.
 */
package com.evsario.models;

import com.google.gson.annotations.SerializedName;

/**
 * The app's user. Built by Gson from the signin reply's "user" object and from users/{uid}, so the
 * field names (and SerializedName keys) match the JSON keys. Two users are equal when their user
 * IDs are equal.
 */
public class User {

    private String userID;
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String lastLogin;
    private String token;
    /**
     * Gson reads and writes this field under the hyphenated key "profile-image", not under the
     * field name.
     */
    @SerializedName("profile-image")
    private String profileImg;
    private String contactNumber;
    /**
     * Milliseconds since the epoch as text; Gson reads the stored number into this String.
     */
    @SerializedName("date-created")
    private String date_created;
    private String groupID;
    private String groupName;

    public User() {
    }

    /**
     * Fields this constructor does not take, such as token, lastLogin and profileImg, stay null
     * until set.
     */
    public User(String userID, String email, String password, String firstName, String lastName) {
        this.userID = userID;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Same order as UserListAdapter.User's 8-argument constructor; dateCreated is the formatted
     * member-since date.
     */
    public User(String userID, String email, String firstName, String groupID, String groupName,
                String contactNumber, String dateCreated, String profileImg) {
        // password and lastName stay null with this constructor, and date_created holds display
        // text rather than the millisecond string Gson puts there.
        this.userID = userID;
        this.email = email;
        this.firstName = firstName;
        this.groupID = groupID;
        this.groupName = groupName;
        this.contactNumber = contactNumber;
        this.date_created = dateCreated;
        this.profileImg = profileImg;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * password has no setter, so only Gson or the five-argument constructor fills it.
     */
    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    /**
     * Returns whichever form was stored: epoch milliseconds as text when Gson filled it, or the
     * formatted date from the eight-argument constructor, so callers must know which they hold.
     */
    public String getDate_created() {
        return date_created;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A user with a null userID equals only itself, through the identity check above, and not
        // another user whose ID is also null.
        return userID != null && userID.equals(((User) o).userID);
    }

    @Override
    public int hashCode() {
        // Hashes the one field that equals compares, so equal users always share a hash, and every
        // null-ID user hashes to 0.
        return userID != null ? userID.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "User{" +
                "userID='" + userID + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", profileImg='" + profileImg + '\'' +
                '}';
    }
}
