/* Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: here it is the outcome a
 * GoogleApiClient hands to OnConnectionFailedListener, an error code and an optional resolution PendingIntent. */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode) { this(errorCode, null); }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() { return errorCode != SUCCESS && resolution != null; }
    public int getErrorCode() { return errorCode; }
    public boolean isSuccess() { return errorCode == SUCCESS; }
}
