// Stand-in for Firebase Realtime Database (see FirebaseDatabase): a path whose reads, writes and
// transactions all end as disconnected.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Callbacks run at once, inside the call; Firebase runs them later, on the main thread.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onCancelled(DatabaseError.fromCode(DatabaseError.DISCONNECTED));
    }

    public void runTransaction(Transaction.Handler handler) {
        handler.onComplete(DatabaseError.fromCode(DatabaseError.DISCONNECTED), false, null);
    }

    public Task<Void> setValue(Object value) {
        return Tasks.forException(DatabaseError.fromCode(DatabaseError.DISCONNECTED).toException());
    }
}
