package com.evsario.ui.user_recentmessages;

import android.support.annotation.NonNull;

public class ChatModel implements Comparable<ChatModel> {
    String firstName, lastName, profilImage, idOf, userID, chatsMomentAgo;
    private String chatID, lastMessage, groupId, subgroupId;
    private long timestamp, count, chatType;
    boolean presenence, isChannel;


    public long getChatType() {
        return chatType;
    }

    public void setChatType(long chatType) {
        this.chatType = chatType;
    }

    public String getSubgroupId() {
        return subgroupId;
    }

    public void setSubgroupId(String subgroupId) {
        this.subgroupId = subgroupId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getChatsMomentAgo() {
        return chatsMomentAgo;
    }

    public void setChatsMomentAgo(String chatsMomentAgo) {
        this.chatsMomentAgo = chatsMomentAgo;
    }

    public String getChatID() {
        return chatID;
    }

    public void setChatID(String chatID) {
        this.chatID = chatID;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isChannel() {
        return isChannel;
    }

    public void setChannel(boolean channel) {
        isChannel = channel;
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

    public String getProfilImage() {
        return profilImage;
    }

    public void setProfilImage(String profilImage) {
        this.profilImage = profilImage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIdOf() {
        return idOf;
    }

    public void setIdOf(String idOf) {
        this.idOf = idOf;
    }

    public String getSuGroupId() {
        return subgroupId;
    }

    public void setSubGroupId(String subGroupId) {
        this.subgroupId = subGroupId;
    }

    public boolean isPresenence() {
        return presenence;
    }

    public void setPresenence(boolean presenence) {
        this.presenence = presenence;
    }

    public ChatModel() {
    }

    public ChatModel(String firstName, String lastName, String profilImage, String lastMessage, String groupId, String idOf, String subGroupId, boolean presenence, String chatsMomentAgo) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.profilImage = profilImage;
        this.lastMessage = lastMessage;
        this.groupId = groupId;
        this.idOf = idOf;
        this.subgroupId = subGroupId;
        this.presenence = presenence;
        this.chatsMomentAgo = chatsMomentAgo;
    }

    public ChatModel(long chatType, long count, String groupId, String lastMessage,String subgroupId ,  long timestamp){
        this.chatType = chatType;
        this.count = count;
        this.groupId = groupId;
        this.lastMessage = lastMessage;
        this.subgroupId = subgroupId;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ChatModel{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", profilImage='" + profilImage + '\'' +
                ", idOf='" + idOf + '\'' +
                ", userID='" + userID + '\'' +
                ", chatsMomentAgo='" + chatsMomentAgo + '\'' +
                ", presenence=" + presenence +
                ", isChannel=" + isChannel +
                ", chatID='" + chatID + '\'' +
                ", chatType=" + chatType +
                ", count=" + count +
                ", groupId='" + groupId + '\'' +
                ", lastMessage='" + lastMessage + '\'' +
                ", subgroupId='" + subgroupId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    @Override
    public int compareTo(@NonNull ChatModel model) {
        if (getChatsMomentAgo() == null || model.getChatsMomentAgo() == null) {
            return getChatsMomentAgo() == null ? (model.getChatsMomentAgo() == null ? 0 : 1) : -1;
        } else {
            return model.getChatsMomentAgo().compareToIgnoreCase(getChatsMomentAgo());
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if((obj == null) || (getClass() != obj.getClass())) return false;

        ChatModel c = (ChatModel) obj;

        if(this.userID != null && c.userID != null){
            return (this.userID.equals(c.userID));
        }
        else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        return userID != null ? userID.hashCode() : 0;
    }
}
