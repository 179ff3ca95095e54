// Stand-in for Firebase Authentication: sign-out is only logged (no Firebase session is kept).
package com.google.firebase.auth;

import android.util.Log;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
        Log.i("FirebaseAuth", "signOut");
    }
}
