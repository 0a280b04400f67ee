/*
 * Stand-in for Firebase's Query (see FirebaseDatabase): a path in the in-memory tree that can be
 * listened to.
 */
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** The value at this path, once, later on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listenOnce(this, listener);
    }

    /** Every existing child as added, then each child added, changed or removed below this path. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listenChildren(this, listener);
        return listener;
    }
}
