// Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth: none is ever signed in).
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
