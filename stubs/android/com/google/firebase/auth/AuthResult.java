/*
 * Stand-in for Firebase Authentication's result (see FirebaseAuth): not the real library.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
