/* Stand-in for Firebase Storage's OnProgressListener (com.google.firebase.storage), written for this project. */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
