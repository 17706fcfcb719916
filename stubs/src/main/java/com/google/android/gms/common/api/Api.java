/* Stand-in for Google Play services' Api (com.google.android.gms.common.api), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: here an Api only names a
 * service a GoogleApiClient is built with (LocationServices.API); the location APIs need nothing from it. */
package com.google.android.gms.common.api;

public final class Api {
}
