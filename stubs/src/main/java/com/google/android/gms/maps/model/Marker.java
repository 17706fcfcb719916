/* Stand-in for Google Play services' Marker (com.google.android.gms.maps.model), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: a marker
 * on a GoogleMap (made by GoogleMap.addMarker); moving it redraws the map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable redraw;
    private final boolean draggable;
    private final BitmapDescriptor icon;
    private LatLng position;

    /** Called by GoogleMap.addMarker: {@code redraw} repaints the map. */
    public Marker(MarkerOptions options, Runnable redraw) {
        this.redraw = redraw;
        position = options.position;
        draggable = options.draggable;
        icon = options.icon;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; redraw.run(); }
    public boolean isDraggable() { return draggable; }
    public BitmapDescriptor getIcon() { return icon; }
}
