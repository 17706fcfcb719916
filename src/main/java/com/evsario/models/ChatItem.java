/*
 * Holds one chat entry for display: sender, text or file details, a time as millis or as a Date,
 * and optional chips and sender name. Three constructors and setSenderID decide whether the
 * current user sent the entry by comparing senderID with the ID of EvsaRioApplication.getUser_2(),
 * so that user must already be set. The no-arg constructor leaves the flag false until setSenderID
 * is called.
 */
package com.evsario.models;

import com.evsario.EvsaRioApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatItem {
    String mSenderID;
    String mSenderImageURL;
    String mMessage;
    long mTimestamp;
    /**
     * True when senderID equals the current user's ID; a null senderID yields false because equals
     * is called on the current ID.
     */
    boolean mThisUser;
    String mKey;
    String fileName;
    String fileExtentsion;
    String type;
    boolean isMsgOrFile;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    Date date;

    public String getFileExtentsion() {
        return fileExtentsion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileExtentsion(String fileExtentsion) {
        this.fileExtentsion = fileExtentsion;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isMsgOrFile() {
        return isMsgOrFile;
    }

    public void setMsgOrFile(boolean msgOrFile) {
        isMsgOrFile = msgOrFile;
    }

    ArrayList<String> chipsList;

    String mSenderName;

    public ChatItem() {
    }

    /**
     * Time comes as a Date here, so mKey stays null and mTimestamp stays 0 for getTimeInString and
     * getTimeInMillis.
     */
    public ChatItem(String senderID, String message, Date date, String type) {
        mSenderID = senderID;
        mMessage = message;
        this.date = date;
        this.type = type;

        mThisUser = EvsaRioApplication.getUser_2().getUserID().equals(senderID);
    }

    public ChatItem(String key, String senderID, String message, long timestamp) {
        mKey = key;
        mSenderID = senderID;
        mMessage = message;
        mTimestamp = timestamp;

        mThisUser = EvsaRioApplication.getUser_2().getUserID().equals(senderID);
    }

    /**
     * File variant: sets fileName, fileExtentsion and isMsgOrFile together with the message
     * fields.
     */
    public ChatItem(String key, String senderID, String message, long timestamp, String filename, String extension, boolean msgOrFile) {
        mKey = key;
        mSenderID = senderID;
        mMessage = message;
        mTimestamp = timestamp;
        this.fileName = filename;
        this.fileExtentsion = extension;
        this.isMsgOrFile = msgOrFile;


        mThisUser = EvsaRioApplication.getUser_2().getUserID().equals(senderID);
    }


    public String getKey() {
        return mKey;
    }

    /**
     * Recomputes mThisUser so the flag keeps matching the sender ID.
     */
    public void setSenderID(String senderID) {
        mSenderID = senderID;
        mThisUser = EvsaRioApplication.getUser_2().getUserID().equals(senderID);
    }

    public ArrayList<String> getChipsList() {
        return chipsList;
    }

    public void setChipsList(ArrayList<String> chipsList) {
        this.chipsList = chipsList;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getSenderImageURL() {
        return mSenderImageURL;
    }

    public void setSenderImageURL(String senderImageURL) {
        this.mSenderImageURL = senderImageURL;
    }


    /**
     * Formats mTimestamp as 12-hour time with an AM/PM marker in the default time zone and locale;
     * a timestamp at 14:05 local time gives 02:05 PM.
     */
    public String getTimeInString() {
        Date messageDate = new Date(mTimestamp);
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        String lastMessageStr = dateFormat.format(messageDate);
        return lastMessageStr;
    }

    public long getTimeInMillis() {
        return mTimestamp;
    }

    public boolean isThisUserMessage() {
        return mThisUser;
    }

    /**
     * Falls back to the sender ID until setSenderName supplies a name.
     */
    public String getSenderName() {
        return (mSenderName == null) ? mSenderID : mSenderName;
    }

    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }
}
