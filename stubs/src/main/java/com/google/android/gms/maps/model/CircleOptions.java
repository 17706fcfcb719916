/* Stand-in for Google Play services' CircleOptions (com.google.android.gms.maps.model), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: what
 * GoogleMap.addCircle builds a Circle (radius 0 until set) from (centre, fill and stroke colours, 10 px stroke). */
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class CircleOptions {
    LatLng center;
    int fillColor = Color.TRANSPARENT;
    int strokeColor = Color.BLACK;
    float strokeWidth = 10;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions fillColor(int color) { fillColor = color; return this; }
    public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
}
