// Stand-in for Play services' GoogleSignIn (Play services can't run here). The device has one
// Google account; it holds no Fit permission until requestPermissions runs, which records the grant
// in the app's preferences and answers the activity's onActivityResult with RESULT_OK and the same
// request code, as the consent screen does on a device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.fitness.FitnessOptions;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String PREFS = "gms_google_sign_in";
    private static final String GRANTED_SCOPES = "granted_scopes";
    private static final String DEVICE_ACCOUNT = "user@localhost";

    private GoogleSignIn() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return new GoogleSignInAccount(DEVICE_ACCOUNT, context);
    }

    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        return new GoogleSignInAccount(DEVICE_ACCOUNT, context);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null && prefs(account.appContext)
                .getStringSet(GRANTED_SCOPES, new HashSet<>()).containsAll(options.getScopes());
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        if (account == null) {
            throw new NullPointerException("Please provide a non-null account");
        }
        SharedPreferences prefs = prefs(activity);
        Set<String> granted = new HashSet<>(prefs.getStringSet(GRANTED_SCOPES, new HashSet<>()));
        granted.addAll(options.getScopes());
        prefs.edit().putStringSet(GRANTED_SCOPES, granted).commit();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod(
                        "onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
