/*
 * Stand-in for Firebase's Transaction (see FirebaseDatabase): the handler's doTransaction gets the
 * value at the path and returns success with it changed, or abort; onComplete then gets the outcome.
 */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }

    public static Result abort() {
        return new Result(null);
    }
}
