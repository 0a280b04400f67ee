/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): a path and the value it held.
 * getValue fills a model class key by key through a public setter (setPostURL is property
 * postURL), else through a declared field of exactly the key's name; other keys are skipped.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(value, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.path.isEmpty() ? null : ref.path.substring(ref.path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        // A Long outside the 32-bit range wraps silently through intValue here, whereas Firebase
        // throws a DatabaseException for a number that does not fit an int.
        if (type == Integer.class || type == int.class) return ((Number) value).intValue();
        if (type == Long.class || type == long.class) return ((Number) value).longValue();
        if (type == Double.class || type == double.class) return ((Number) value).doubleValue();
        if (type.isInstance(value) || type == boolean.class) return value;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object item = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                set(item, (String) e.getKey(), e.getValue());
            }
            return item;
        } catch (ReflectiveOperationException e) {
            // Firebase throws a DatabaseException for a class it can't build, such as one with no
            // no-argument constructor, while this stub throws IllegalArgumentException.
            throw new IllegalArgumentException("Can't fill a " + type.getName(), e);
        }
    }

    private static void set(Object item, String key, Object value) throws ReflectiveOperationException {
        for (Method m : item.getClass().getMethods()) {
            String name = m.getName();
            if (name.length() > 3 && name.startsWith("set") && m.getParameterTypes().length == 1
                    && (Character.toLowerCase(name.charAt(3)) + name.substring(4)).equals(key)) {
                m.invoke(item, convert(value, m.getParameterTypes()[0]));
                return;
            }
        }
        for (Field f : item.getClass().getDeclaredFields()) {
            if (f.getName().equals(key)) {
                f.setAccessible(true);
                f.set(item, convert(value, f.getType()));
                return;
            }
        }
    }
}
