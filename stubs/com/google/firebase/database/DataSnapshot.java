// Stand-in for Firebase Realtime Database's read value (see FirebaseDatabase): a value or child
// snapshots. No read succeeds here, so none is ever made.
package com.google.firebase.database;

public abstract class DataSnapshot {
    public abstract Object getValue();

    public abstract boolean exists();

    public abstract Iterable<DataSnapshot> getChildren();

    public abstract long getChildrenCount();
}
