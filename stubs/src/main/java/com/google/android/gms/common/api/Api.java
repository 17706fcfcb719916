/* Stand-in for Google Play services' Api (com.google.android.gms.common.api), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: here an Api is only the
 * name of a service a GoogleApiClient is built with (LocationServices.API). */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) { this.name = name; }
    public String getName() { return name; }
}
