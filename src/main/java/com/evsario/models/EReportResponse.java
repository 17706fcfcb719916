/*
 * Holds one entry of a check-in report: user and team IDs, check-in and check-out times, a
 * duration, and codes for device and source type. Every numeric field is a boxed Long, so any of
 * them may be null, and unboxing a null one into a long throws NullPointerException. Each field
 * has a getter and a setter, and toString prints all of them.
 */
package com.evsario.models;

public class EReportResponse {

    private String userId;

    private Long deviceType;

    private Long checkinAt;

    private Long checkoutAt;

    /**
     * Stored as given; nothing here derives it from checkinAt and checkoutAt, so the three values
     * are not kept in step.
     */
    private Long duration;

    private String teamId;

    private Long sourceType;

    public EReportResponse(String userId, Long deviceType, Long checkinAt, Long checkoutAt, Long duration, String teamId, Long sourceType) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.checkinAt = checkinAt;
        this.checkoutAt = checkoutAt;
        this.duration = duration;
        this.teamId = teamId;
        this.sourceType = sourceType;
    }




    /**
     * Null fields print as the word null rather than failing.
     */
    @Override
    public String toString() {
        return "EReportResponse{" +
                "userId='" + userId + '\'' +
                ", deviceType=" + deviceType +
                ", checkinAt=" + checkinAt +
                ", checkoutAt=" + checkoutAt +
                ", duration=" + duration +
                ", teamId='" + teamId + '\'' +
                ", sourceType=" + sourceType +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Long deviceType) {
        this.deviceType = deviceType;
    }

    public Long getCheckinAt() {
        return checkinAt;
    }

    public void setCheckinAt(Long checkinAt) {
        this.checkinAt = checkinAt;
    }

    public Long getCheckoutAt() {
        return checkoutAt;
    }

    public void setCheckoutAt(Long checkoutAt) {
        this.checkoutAt = checkoutAt;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public Long getSourceType() {
        return sourceType;
    }

    public void setSourceType(Long sourceType) {
        this.sourceType = sourceType;
    }

}
