/* Stand-in for Google Play services' Circle (com.google.android.gms.maps.model), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: a circle on
 * a GoogleMap (made by GoogleMap.addCircle), radius in metres; changes redraw the map. */
package com.google.android.gms.maps.model;

public final class Circle {
    private final Runnable redraw;
    private final int fillColor, strokeColor;
    private final float strokeWidth;
    private LatLng center;
    private double radius;

    /** Called by GoogleMap.addCircle: {@code redraw} repaints the map. */
    public Circle(CircleOptions options, Runnable redraw) {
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
}
