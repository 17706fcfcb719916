/* Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: the outcome a
 * GoogleApiClient would hand to OnConnectionFailedListener, an error code and an optional resolution PendingIntent.
 * Connecting here never fails, so none is made. */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() { return resolution != null; }
    public int getErrorCode() { return errorCode; }
}
