package com.evsario.models;

import java.io.Serializable;

/**
 * A group member as offered in the team admin/member pickers: profile data, the group role
 * (membershipType: 1 owner, 2 admin, 3 member) and the chosen team roles. existingMember marks a
 * user already in the team before editing.
 */
public class MemberData implements Serializable {

    private String key;
    private String firstName;
    private String email;
    private String memberPhoneNumber;
    private String image;
    private int membershipType;
    private boolean admin;
    private boolean member;
    private boolean existingMember;

    /**
     * admin and member are the user's roles in the team as loaded, so a user holding either is an
     * existing member.
     */
    public MemberData(String key, String firstName, String email, String memberPhoneNumber, String image,
                      int membershipType, boolean admin, boolean member) {
        this.key = key;
        this.firstName = firstName;
        this.email = email;
        this.memberPhoneNumber = memberPhoneNumber;
        this.image = image;
        this.membershipType = membershipType;
        this.admin = admin;
        this.member = member;
        this.existingMember = admin || member;
    }

    public String getKey() {
        return key;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getMemberPhoneNumber() {
        return memberPhoneNumber;
    }

    public String getImage() {
        return image;
    }

    public int getMembershipType() {
        return membershipType;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public boolean isExistingMember() {
        return existingMember;
    }
}
