/*
 * Stand-in for Firebase's MutableData (see FirebaseDatabase and Transaction): a path in a copy of
 * the value that a transaction changes; children share that copy.
 */
package com.google.firebase.database;

public class MutableData {
    private final Object[] root;
    private final String path;

    MutableData(Object[] root, String path) {
        this.root = root;
        this.path = path;
    }

    public MutableData child(String path) {
        return new MutableData(root, this.path.isEmpty() ? path : this.path + "/" + path);
    }

    public <T> T getValue(Class<T> type) {
        return new DataSnapshot(null, FirebaseDatabase.at(root[0], path)).getValue(type);
    }

    public void setValue(Object value) {
        root[0] = FirebaseDatabase.with(root[0], path.isEmpty() ? new String[0] : path.split("/"), 0, FirebaseDatabase.normalize(value));
    }
}
