/*
 * Keeps two parallel lists, items and their keys, which the child listener edits in step. An added
 * child goes just after its previous sibling, a changed one is replaced where it stands, a removed
 * one is dropped, and a moved one is taken out and reinserted. Each edit is followed by the
 * matching RecyclerView notify call and then by the item hook, which subclasses override; getItem
 * and getItemCount read the same lists.
 */
package com.obnedor.android.almurrayportal.utils;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * RecyclerView adapter over the children of a Firebase query. Each child is read as T, the
 * subclass's second type argument, and kept in query order next to its key; every change is
 * passed on to the RecyclerView and to the item hooks.
 */
public abstract class FirebaseAdapter<ViewHolder extends RecyclerView.ViewHolder, T>
        extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Resolved from the runtime class's generic superclass, so a subclass must extend
     * FirebaseAdapter directly with a concrete T, or the cast in the constructor fails.
     */
    private final Class<T> mItemClass;
    private final ArrayList<T> mItems;
    /**
     * Same length and order as mItems; index i of one list belongs to index i of the other.
     */
    private final ArrayList<String> mKeys;

    /**
     * Null lists start empty. Given lists are kept, and a child whose key they hold is not added
     * again.
     */
    @SuppressWarnings("unchecked")
    public FirebaseAdapter(Query query, @Nullable ArrayList<T> items, @Nullable ArrayList<String> keys) {
        // Both lists must be given to be kept; if only one is, both start empty, so items and keys
        // stay paired.
        mItems = items != null && keys != null ? items : new ArrayList<T>();
        mKeys = items != null && keys != null ? keys : new ArrayList<String>();
        mItemClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        // mListener is a field initializer, which runs before this constructor body, so it is
        // already set here; Firebase then delivers the existing children as adds.
        query.addChildEventListener(mListener);
    }

    private final ChildEventListener mListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            String key = dataSnapshot.getKey();
            // Keys already present, as in lists handed to the constructor, are skipped so those
            // rows are not doubled.
            if (mKeys.contains(key)) {
                return;
            }
            T item = dataSnapshot.getValue(mItemClass);
            int position = insert(item, key, previousChildName);
            notifyItemInserted(position);
            itemAdded(item, key, position);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            String key = dataSnapshot.getKey();
            int position = mKeys.indexOf(key);
            // A change for a key that was never added is ignored.
            if (position < 0) {
                return;
            }
            T oldItem = mItems.get(position);
            T newItem = dataSnapshot.getValue(mItemClass);
            mItems.set(position, newItem);
            notifyItemChanged(position);
            itemChanged(oldItem, newItem, key, position);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            String key = dataSnapshot.getKey();
            int position = mKeys.indexOf(key);
            if (position < 0) {
                return;
            }
            T item = mItems.remove(position);
            mKeys.remove(position);
            notifyItemRemoved(position);
            itemRemoved(item, key, position);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            String key = dataSnapshot.getKey();
            int oldPosition = mKeys.indexOf(key);
            if (oldPosition < 0) {
                return;
            }
            T item = dataSnapshot.getValue(mItemClass);
            // The item is removed before it is reinserted, so indexOf on the previous sibling sees
            // the list without it. For keys [a, b, c] with c moving to the front, oldPosition is 2
            // and insert gives 0, so the list becomes [c, a, b].
            mItems.remove(oldPosition);
            mKeys.remove(oldPosition);
            int newPosition = insert(item, key, previousChildName);
            notifyItemMoved(oldPosition, newPosition);
            itemMoved(item, key, oldPosition, newPosition);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w("FirebaseAdapter", "Listening was cancelled");
        }
    };

    /**
     * Puts the item just after its previous sibling, or first when it has none; returns where.
     */
    private int insert(T item, String key, String previousChildName) {
        // With keys [a, b, c] and previous sibling b, the new item goes to 2, giving [a, b, x, c];
        // an unknown previous sibling gives indexOf -1 and so position 0.
        int position = previousChildName == null ? 0 : mKeys.indexOf(previousChildName) + 1;
        mItems.add(position, item);
        mKeys.add(position, key);
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Hooks run after the notify call, with the position the item now holds.
     */
    protected void itemAdded(T item, String key, int position) {
    }

    protected void itemChanged(T oldItem, T newItem, String key, int position) {
    }

    protected void itemRemoved(T item, String key, int position) {
    }

    protected void itemMoved(T item, String key, int oldPosition, int newPosition) {
    }
}
