/* Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: receives a PendingResult's
 * result on the main thread. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
