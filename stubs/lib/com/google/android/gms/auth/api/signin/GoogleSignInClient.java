// Stand-in for Google sign-in's GoogleSignInClient: the sign-in intent is for the host to answer
// (action ACTION_SIGN_IN); signing out forgets the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context.getApplicationContext();
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(mContext.getPackageName())
                .putExtra("server_client_id", mOptions.serverClientId)
                .putExtra("request_email", mOptions.requestEmail);
    }

    public Task<Void> signOut() {
        GoogleSignIn.sLastAccount = null;
        return new Task<>(null, null);
    }
}
