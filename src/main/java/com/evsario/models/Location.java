package com.evsario.models;

import java.io.Serializable;

/**
 * A policy's location fence: centre, radius in metres and a title. The field names are the keys
 * of a policy's "location" node.
 */
public class Location implements Serializable {

    private double lat;
    private double lng;
    private int radius;
    private String title;

    public Location(double lat, double lng, int radius, String title) {
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.title = title;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public String getTitle() {
        return title;
    }
}
