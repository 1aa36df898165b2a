// Stand-in for Firebase Storage (not served here): a local folder plays the storage bucket. Its path
// is the system property "storage.bucket", by default stubs/bucket of this project.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("storage.bucket", "stubs/bucket")));
    }
}
