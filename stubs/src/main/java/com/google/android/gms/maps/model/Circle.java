/* Stand-in for Google Play services' Circle (com.google.android.gms.maps.model), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: a circle on
 * a GoogleMap (made by GoogleMap.addCircle), radius in metres; changes redraw the map, remove() takes it off. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> map;
    private final Runnable redraw;
    private final int fillColor, strokeColor;
    private final float strokeWidth;
    private LatLng center;
    private double radius;

    /** Called by GoogleMap.addCircle: {@code map} is the map's circle list, {@code redraw} repaints it. */
    public Circle(CircleOptions options, List<Circle> map, Runnable redraw) {
        if (options.center == null) throw new IllegalArgumentException("no center in circle options");
        this.map = map;
        this.redraw = redraw;
        center = options.center;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; redraw.run(); }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; redraw.run(); }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public void remove() { map.remove(this); redraw.run(); }
}
