// Stand-in for Firebase Realtime Database's transaction data (see FirebaseDatabase): a key with a
// value or with children. No transaction runs here, so none is ever made.
package com.google.firebase.database;

public abstract class MutableData {
    public abstract String getKey();

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract MutableData child(String path);

    public abstract Iterable<MutableData> getChildren();
}
