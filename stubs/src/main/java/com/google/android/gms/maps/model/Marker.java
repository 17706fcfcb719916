/* Stand-in for Google Play services' Marker (com.google.android.gms.maps.model), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: a marker
 * on a GoogleMap (made by GoogleMap.addMarker); changes redraw the map, remove() takes it off. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final Runnable redraw;
    private final boolean draggable;
    private final BitmapDescriptor icon;
    private LatLng position;

    /** Called by GoogleMap.addMarker: {@code map} is the map's marker list, {@code redraw} repaints it. */
    public Marker(MarkerOptions options, List<Marker> map, Runnable redraw) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in marker options");
        this.map = map;
        this.redraw = redraw;
        position = options.getPosition();
        draggable = options.isDraggable();
        icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; redraw.run(); }
    public boolean isDraggable() { return draggable; }
    public BitmapDescriptor getIcon() { return icon; }
    public void remove() { map.remove(this); redraw.run(); }
}
