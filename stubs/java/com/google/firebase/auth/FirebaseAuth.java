/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served): the app only signs
 * out, and no user is ever signed in through this stand-in, so signing out has nothing to clear.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
