// Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth: no sign-in succeeds).
package com.google.firebase.auth;

public interface AuthResult {
}
