/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which is not served here
 * and whose servers can't be reached: objects are files under firebase-storage/ in the JVM's temp
 * folder, and their download URL is the file's file: Uri.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
    }
}
