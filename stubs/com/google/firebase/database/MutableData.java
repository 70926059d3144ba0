// Stand-in for Firebase Realtime Database's transaction data (see FirebaseDatabase): a key with a
// value or with children, each child made on first use.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableData {
    private final String key;
    private Object value;
    private final Map<String, MutableData> children = new LinkedHashMap<>();

    public MutableData(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public MutableData child(String path) {
        MutableData child = children.get(path);
        if (child == null) {
            child = new MutableData(path);
            children.put(path, child);
        }
        return child;
    }

    public Iterable<MutableData> getChildren() {
        return children.values();
    }
}
