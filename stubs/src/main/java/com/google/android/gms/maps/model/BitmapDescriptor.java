/* Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: a marker
 * image given as a drawable resource, loaded when GoogleMap draws it. */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }
    public Drawable getDrawable(Resources res) { return res.getDrawable(resourceId, null); }
}
