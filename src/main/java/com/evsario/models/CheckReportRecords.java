/*
 * Holds one row of a check report, with every value already formatted as a string: date, time in,
 * time out, period and location. Values come in only through the constructor and are read back
 * through getters. toString prints each field in quotes for logging.
 */
package com.evsario.models;

public class CheckReportRecords {

    String date;
    String timeIn;
    String timeOut;
    String period;
    String location;

    public String getDate() {
        return date;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public String getPeriod() {
        return period;
    }

    public String getLocation() {
        return location;
    }

    public CheckReportRecords(String date, String timeIn, String timeOut, String period, String location) {
        this.date = date;
        this.timeIn = timeIn;
        this.timeOut = timeOut;
        this.period = period;
        this.location = location;
    }

    @Override
    public String toString() {
        return "checkReportRecords{" +
                "date='" + date + '\'' +
                ", timeIn='" + timeIn + '\'' +
                ", timeOut='" + timeOut + '\'' +
                ", period='" + period + '\'' +
                ", location='" + location + '\'' +
                '}';
    }


}
