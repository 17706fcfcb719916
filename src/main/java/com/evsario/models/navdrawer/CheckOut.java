/*
 * Plain record for one check-out: the constructor takes the date text and check time, and getters
 * return those along with the coordinate and location fields.
 */
package com.evsario.models.navdrawer;

public class CheckOut {
    double  lat,lon ;
    String date,location ;
    long checkTime;

    public String getDate() {
        return date;
    }

    public long getCheckTime() {
        return checkTime;
    }
    public CheckOut(String d, long t){
        this.date = d;
        this.lat = lat;
        this.lon = lon;
        this.checkTime = t;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getLocation() {
        return location;
    }
}
