/*
 * Stand-in for Firebase Storage's UploadTask (see FirebaseStorage). In the real SDK the upload task
 * is itself a Task; here a put returns play-services' Task of this TaskSnapshot, which is all the
 * app uses.
 */
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
