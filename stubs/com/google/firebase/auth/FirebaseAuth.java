package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth (not served). The sign-in service is not rebuilt: an anonymous
 * sign-in always succeeds on this machine, and no session is kept to sign out of.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<Void> signInAnonymously() {
        return Task.succeeded(null);
    }

    public void signOut() {
    }
}
