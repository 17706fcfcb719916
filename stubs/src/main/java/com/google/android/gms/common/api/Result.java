/* Stand-in for Google Play services' Result (com.google.android.gms.common.api), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: the result of a call,
 * carrying its Status. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
