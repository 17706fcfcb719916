/* Stand-in for Firebase Storage's StorageReference (com.google.firebase.storage), written for this project:
   a path in the bucket; objects are files under FirebaseStorage's folder; results come back on the main looper. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        StringBuilder b = new StringBuilder();
        for (String s : path.split("/")) if (!s.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(s);
        this.path = b.toString();
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    File file() {
        return new File(FirebaseStorage.dir(), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        final byte[] data = bytes.clone();
        return new UploadTask(this, new Callable<byte[]>() {
            public byte[] call() {
                return data;
            }
        });
    }

    public UploadTask putStream(final InputStream stream) {
        return new UploadTask(this, new Callable<byte[]>() {
            public byte[] call() throws IOException {
                return readAll(stream);
            }
        });
    }

    /** Reads the Uri through the app's ContentResolver. */
    public UploadTask putFile(final Uri uri) {
        return new UploadTask(this, new Callable<byte[]>() {
            public byte[] call() throws IOException {
                return readAll(FirebaseStandIn.context().getContentResolver().openInputStream(uri));
            }
        });
    }

    /**
     * The task is already complete when it is returned. A missing or oversized object fails it
     * with a plain IOException. Firebase Storage instead downloads in the background and fails
     * with a StorageException.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> task = new TaskCompletionSource<>();
        File f = file();
        try {
            if (!f.isFile()) throw new FileNotFoundException("Object does not exist at location.");
            if (f.length() > maxDownloadSizeBytes) throw new IOException("the maximum allowed buffer size was exceeded.");
            task.setResult(readAll(new FileInputStream(f)));
        } catch (IOException e) {
            task.setException(e);
        }
        return task.getTask();
    }

    /**
     * Deletion happens at once. A missing object gives a FileNotFoundException here, where
     * Firebase Storage gives a StorageException.
     */
    public Task<Void> delete() {
        TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (file().isFile() && file().delete()) task.setResult(null);
        else task.setException(new FileNotFoundException("Object does not exist at location."));
        return task.getTask();
    }

    /** gs://bucket/path, which FirebaseStorage.getReferenceFromUrl reads back. */
    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.BUCKET + "/" + path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
