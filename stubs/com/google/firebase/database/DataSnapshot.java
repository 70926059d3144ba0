// Stand-in for Firebase Realtime Database's read value (see FirebaseDatabase): a key with a value
// or with child snapshots.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<DataSnapshot> children = new ArrayList<>();

    public DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public boolean exists() {
        return value != null || !children.isEmpty();
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    public long getChildrenCount() {
        return children.size();
    }
}
