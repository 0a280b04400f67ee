/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
 * served here and whose servers can't be reached. One in-memory tree per process, loaded at first
 * use from starting-tree.json beside this file; listeners and transactions run later on the main
 * thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Firebase's key order: 32-bit integer keys first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    /** The whole tree: a TreeMap per node, never changed in place (a write copies its path). */
    private Object root;
    private final List<ChildListener> childListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static class ChildListener {
        final Query query;
        final ChildEventListener listener;

        ChildListener(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.root = load();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object read(String path) {
        return at(root, path);
    }

    synchronized void write(String path, Object value) {
        Object before = root;
        root = with(before, path.isEmpty() ? new String[0] : path.split("/"), 0, normalize(value));
        for (ChildListener l : childListeners) {
            diff(l, children(at(before, l.query.path)), children(at(root, l.query.path)));
        }
    }

    synchronized void listenOnce(final Query query, final ValueEventListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(query.getRef(), read(query.path)));
            }
        });
    }

    /** Runs the handler later on the main thread, with no other write between its read and its own. */
    void transact(final Query query, final Transaction.Handler handler) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean committed;
                synchronized (FirebaseDatabase.this) {
                    Object[] value = {read(query.path)};
                    // doTransaction runs exactly once here, against the current in-memory value,
                    // whereas Firebase may call it several times, the first often with a cached or
                    // null value.
                    committed = handler.doTransaction(new MutableData(value, "")).data != null;
                    if (committed) write(query.path, value[0]);
                }
                handler.onComplete(null, committed, new DataSnapshot(query.getRef(), read(query.path)));
            }
        });
    }

    synchronized void listenChildren(Query query, ChildEventListener listener) {
        ChildListener l = new ChildListener(query, listener);
        childListeners.add(l);
        diff(l, children(null), children(at(root, query.path)));
    }

    /** Posts added, changed and removed events for the children that differ between two states. */
    private void diff(final ChildListener l, final SortedMap<String, Object> before, final SortedMap<String, Object> after) {
        for (final String key : before.keySet()) {
            if (!after.containsKey(key)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.listener.onChildRemoved(snapshot(l, key, before));
                    }
                });
            }
        }
        for (final String key : after.keySet()) {
            final boolean added = !before.containsKey(key);
            if (added || !before.get(key).equals(after.get(key))) {
                SortedMap<String, Object> head = after.headMap(key);
                final String previous = head.isEmpty() ? null : head.lastKey();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (added) {
                            l.listener.onChildAdded(snapshot(l, key, after), previous);
                        } else {
                            l.listener.onChildChanged(snapshot(l, key, after), previous);
                        }
                    }
                });
            }
        }
    }

    private static DataSnapshot snapshot(ChildListener l, String key, SortedMap<String, Object> children) {
        return new DataSnapshot(l.query.getRef().child(key), children.get(key));
    }

    @SuppressWarnings("unchecked")
    private static SortedMap<String, Object> children(Object node) {
        return node instanceof SortedMap ? (SortedMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
    }

    static Object at(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String key : path.split("/")) {
            node = children(node).get(key);
        }
        return node;
    }

    /** A copy of node with the value at keys[i..] replaced; empty nodes disappear. */
    static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(children(node));
        Object child = with(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Strings, booleans and nodes as they are, whole numbers as Long, other numbers as Double. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof SortedMap) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.floor(d) && !Double.isInfinite(d) ? (Object) ((Number) value).longValue() : d;
        }
        // Firebase's setValue also takes plain maps, lists and model objects, but this stub throws
        // for anything but strings, booleans, numbers, null and its own sorted nodes.
        throw new IllegalArgumentException("Can't store a " + value.getClass().getName());
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The starting tree; "${here}" in it is the folder it was loaded from, for the shipped picture. */
    private static Object load() {
        URL url = FirebaseDatabase.class.getResource("starting-tree.json");
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String here = url.toString().substring(0, url.toString().lastIndexOf('/'));
            return fromJson(new JSONObject(s.next().replace("${here}", here)));
        } catch (Exception e) {
            throw new IllegalStateException("Can't load the starting tree", e);
        }
    }

    private static Object fromJson(Object json) {
        if (!(json instanceof JSONObject)) return normalize(json);
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object child = fromJson(((JSONObject) json).opt(key));
            if (child != null) map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }
}
