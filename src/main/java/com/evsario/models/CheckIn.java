/*
 * Holds one check-in: a date string, a location and the check time as a long, set only by the
 * constructor and read through getters.
 */
package com.evsario.models;

public class CheckIn {

    String date;
    String location;
    long checkTime;

    public String getDate() {
        return date;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public String getLocation() {
        return location;
    }


    public CheckIn(String date, String location, long checkTime) {
        this.date = date;
        this.location = location;
        this.checkTime = checkTime;

    }
}
