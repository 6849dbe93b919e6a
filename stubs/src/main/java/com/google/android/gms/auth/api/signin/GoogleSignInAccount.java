// Stand-in for Play services' GoogleSignInAccount (Play services can't run here): the Google
// account of this device, as one app sees it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignInAccount {
    private final String email;
    final Context appContext;

    GoogleSignInAccount(String email, Context context) {
        this.email = email;
        this.appContext = context.getApplicationContext();
    }

    public String getEmail() {
        return email;
    }
}
