/*
 * Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth): the app reads none of
 * its members.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
