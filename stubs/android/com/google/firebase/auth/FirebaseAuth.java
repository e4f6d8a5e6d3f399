/*
 * Stand-in for Firebase Authentication, a sign-in service that is not served here: not the real
 * library. No Firebase server can be reached, so a sign-in with a credential fails.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return new Task<AuthResult>(null);
    }
}
