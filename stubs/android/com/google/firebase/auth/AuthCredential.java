/*
 * Stand-in for Firebase Authentication's credential (see FirebaseAuth): not the real library.
 */
package com.google.firebase.auth;

public class AuthCredential {
}
