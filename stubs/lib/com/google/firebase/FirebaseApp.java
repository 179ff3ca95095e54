// Stand-in for Firebase's FirebaseApp: initialisation is only logged.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp sInstance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Unlike Firebase, no options are read from the app's resources, so this never returns
        // null.
        if (sInstance == null) {
            sInstance = new FirebaseApp();
            Log.i("FirebaseApp", "initializeApp " + context.getPackageName());
        }
        return sInstance;
    }
}
