/* Stand-in for Google Play services' Status (com.google.android.gms.common.api), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: the status code of a call
 * (GeofenceStatusCodes.SUCCESS or another GeofenceStatusCodes value). */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) { this.statusCode = statusCode; }
    public int getStatusCode() { return statusCode; }
}
