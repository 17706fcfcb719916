/* Stand-in for Firebase Storage's OnPausedListener (com.google.firebase.storage), written for this project. */
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
