/*
 * Stand-in for Firebase Authentication's user (see FirebaseAuth): not the real library.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
