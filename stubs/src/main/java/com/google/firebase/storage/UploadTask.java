/* Stand-in for Firebase Storage's UploadTask (com.google.firebase.storage), written for this project:
   the upload starts on the main looper after the caller has added its listeners, writes the object's file,
   reports progress, then succeeds with a TaskSnapshot (or fails with the read/write error). */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final StorageReference ref;
        private final long transferred, total;

        TaskSnapshot(StorageReference ref, long transferred, long total) {
            this.ref = ref;
            this.transferred = transferred;
            this.total = total;
        }

        /** A file:// Uri of the stored object. */
        public Uri getDownloadUrl() {
            return Uri.fromFile(ref.file());
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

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
                    TaskSnapshot done = new TaskSnapshot(ref, data.length, data.length);
                    progress(done);
                    complete(done, null);
                } catch (Exception e) {
                    complete(null, e);
                }
            }
        });
    }
}
