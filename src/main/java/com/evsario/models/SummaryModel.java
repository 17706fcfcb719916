/*
 * Mutable holder, built with the no-argument constructor and then filled through setters, one per
 * user.
 */
package com.evsario.models;

import java.util.ArrayList;

/**
 * One user's attendance summary from getUsersSummary: total checked-in time (ms), the days present
 * and their count.
 */
public class SummaryModel {

    private String userId;
    /**
     * Kept as a long, since an int count of milliseconds overflows after about 24.8 days.
     */
    private long totalTime;
    private ArrayList<String> days;
    /**
     * Stored apart from days and not derived from the list's size here, so the two stay in step
     * only if the caller sets both.
     */
    private long totalDays;

    public SummaryModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * days has a setter but no getter, and the list is stored by reference.
     */
    public void setDays(ArrayList<String> days) {
        this.days = days;
    }

    public long getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(long totalDays) {
        this.totalDays = totalDays;
    }
}
