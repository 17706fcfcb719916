/* Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase.storage), written for this project:
   one bucket kept as real files under java.io.tmpdir, so that download URLs are file:// URLs that Glide and
   ContentResolver can read. */
package com.google.firebase.storage;

import java.io.File;
import java.util.UUID;

public class FirebaseStorage {
    static final String BUCKET = "default-bucket";
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File dir;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Accepts gs://bucket/path, as StorageReference.toString() gives it. */
    public StorageReference getReferenceFromUrl(String url) {
        String prefix = "gs://" + BUCKET;
        if (url.equals(prefix) || url.startsWith(prefix + "/")) return new StorageReference(url.substring(prefix.length()));
        throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
    }

    static synchronized File dir() {
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin-" + UUID.randomUUID());
            dir.mkdirs();
        }
        return dir;
    }

    /** Stand-in only (see com.google.firebase.FirebaseStandIn): deletes every stored object. */
    public static synchronized void standInReset() {
        if (dir != null) delete(dir);
        dir = null;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
