/* Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model), written for this
 * project. It replaces Google Play services (maps), which only talks to the Play services app on a phone: makes
 * marker images from drawable resources. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId); }
}
