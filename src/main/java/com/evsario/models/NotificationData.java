/*
 * Immutable value holder: all five fields are set once in the constructor and none has a setter.
 */
package com.evsario.models;

/**
 * One entry of the notifications list: what happened (verb), who did it and when (ms).
 */
public class NotificationData {

    private String verb;
    private String actorId;
    private String displayname;
    private String image;
    /**
     * A plain long with no null, so an unset time would read as 0, the epoch.
     */
    private long timestamp;

    /**
     * Arguments go in field order with verb first, and each is stored exactly as given, nulls
     * included.
     */
    public NotificationData(String verb, String actorId, String displayname, String image, long timestamp) {
        this.verb = verb;
        this.actorId = actorId;
        this.displayname = displayname;
        this.image = image;
        this.timestamp = timestamp;
    }

    public String getActorId() {
        return actorId;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getImage() {
        return image;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
