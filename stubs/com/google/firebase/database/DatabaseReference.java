/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): reads and writes one path of
 * the in-memory tree.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Stores a string, boolean or number here; null deletes. */
    public void setValue(Object value) {
        db.write(path, value);
    }

    public void runTransaction(Transaction.Handler handler) {
        db.transact(this, handler);
    }

    public void removeValue() {
        db.write(path, null);
    }
}
