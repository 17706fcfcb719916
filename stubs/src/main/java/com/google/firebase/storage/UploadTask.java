/* Stand-in for Firebase Storage's UploadTask (com.google.firebase.storage), written for this project; it also takes
   the part of StorageTask that the project calls (listener methods that chain, progress). The upload starts on the
   main looper after the caller has added its listeners, writes the object's file, reports progress, then succeeds
   with a TaskSnapshot (or fails with the read/write error); every callback is posted to the main looper. Transfers
   here are never paused, so the paused listener is never called. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final StorageReference ref;
        private final long size;

        TaskSnapshot(StorageReference ref, long size) {
            this.ref = ref;
            this.size = size;
        }

        /** A file:// Uri of the stored object. */
        public Uri getDownloadUrl() {
            return Uri.fromFile(ref.file());
        }

        public long getBytesTransferred() {
            return size;
        }

        public long getTotalByteCount() {
            return size;
        }
    }

    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final StorageReference ref, final Callable<byte[]> source) {
        post(new Runnable() {
            public void run() {
                try {
                    byte[] data = source.call();
                    File f = ref.file();
                    f.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(f);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                    final TaskSnapshot done = new TaskSnapshot(ref, data.length);
                    post(new Runnable() {
                        public void run() {
                            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(done);
                        }
                    });
                    complete(done, null);
                } catch (Exception e) {
                    complete(null, e);
                }
            }
        });
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return this;
    }
}
