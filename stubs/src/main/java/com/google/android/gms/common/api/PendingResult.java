/* Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: the calls here finish in
 * process, so the result is known at once; setResultCallback still delivers it later, posted to the main looper. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) { this.result = result; }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
