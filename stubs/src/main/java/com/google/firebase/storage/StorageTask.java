/* Stand-in for Firebase Storage's StorageTask (com.google.firebase.storage), written for this project:
   a Task whose listener methods chain and which reports progress; every callback is posted to the main looper. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<TResult> extends Task<TResult> {
    private final List<OnProgressListener<? super TResult>> progressListeners = new ArrayList<>();
    private TResult lastProgress;

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public StorageTask<TResult> addOnProgressListener(final OnProgressListener<? super TResult> listener) {
        final TResult last;
        synchronized (this) {
            progressListeners.add(listener);
            last = lastProgress;
        }
        if (last != null) post(new Runnable() {
            public void run() {
                listener.onProgress(last);
            }
        });
        return this;
    }

    /** This stand-in's transfers are never paused, so the listener is never called. */
    public StorageTask<TResult> addOnPausedListener(OnPausedListener<? super TResult> listener) {
        return this;
    }

    protected void progress(final TResult snapshot) {
        final List<OnProgressListener<? super TResult>> ls;
        synchronized (this) {
            lastProgress = snapshot;
            ls = new ArrayList<>(progressListeners);
        }
        post(new Runnable() {
            public void run() {
                for (OnProgressListener<? super TResult> l : ls) l.onProgress(snapshot);
            }
        });
    }
}
