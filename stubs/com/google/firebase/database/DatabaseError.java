// Stand-in for Firebase Realtime Database's error (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseError {
    public static final int DISCONNECTED = -4;

    private final int code;

    private DatabaseError(int code) {
        this.code = code;
    }

    /**
     * Accepts any code; Firebase throws on codes it doesn't define.
     */
    public static DatabaseError fromCode(int code) {
        return new DatabaseError(code);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return code == DISCONNECTED ? "The operation had to be aborted due to a network disconnect." : "Error " + code;
    }

    public DatabaseException toException() {
        return new DatabaseException(getMessage());
    }
}
