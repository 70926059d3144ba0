// Stand-in for Firebase Realtime Database's transactions (see FirebaseDatabase): no transaction
// runs here, so a handler only ever gets onComplete with a disconnect error.
package com.google.firebase.database;

public class Transaction {
    public static Result abort() {
        return new Result();
    }

    public static Result success(MutableData resultData) {
        return new Result();
    }

    public static class Result {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }
}
