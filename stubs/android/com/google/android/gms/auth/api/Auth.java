/*
 * Stand-in for Google sign-in (Google Play services), which signs in only through Play services on
 * a device: not the real library. The sign-in Intent is answered by whoever handles it; an Intent
 * handed back with an account's id, display name and email signs that account in.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /**
         * Succeeds when the Intent carries the extras "id", "display_name" and "email".
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Reads three string extras, unlike Play services, whose result carries a parcelled
            // account.
            if (data == null || data.getStringExtra("id") == null
                    || data.getStringExtra("display_name") == null || data.getStringExtra("email") == null) {
                return new GoogleSignInResult(null, new Status("SIGN_IN_FAILED"));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("display_name"), data.getStringExtra("email")), new Status("SUCCESS"));
        }
    }
}
