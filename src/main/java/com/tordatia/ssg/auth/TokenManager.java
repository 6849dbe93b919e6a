/*
 * Stores an access token in shared preferences, encrypted with the key from EncryptUtils and
 * Base64-encoded when encryption returns bytes, otherwise as plain text. A flag stored beside it
 * records which form was saved, and getToken reads that flag to either return the value directly
 * or decode and decrypt it.
 */
package com.tordatia.ssg.auth;

import android.content.Context;
import android.util.Base64;

import com.tordatia.ssg.ssgutils.EncryptUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;

import javax.crypto.SecretKey;

public class TokenManager {

    public void setToken(String accessToken, Context context) {

        SecretKey secretKey = EncryptUtils.getSecretKey(context);
        byte[] encryptedString = EncryptUtils.encryptMsg(accessToken, secretKey);

        boolean isEncrypted = false;

        // A null result keeps the plain token and leaves the flag false, so getToken returns it
        // unchanged.
        if (encryptedString != null) {
            accessToken = Base64.encodeToString(encryptedString, Base64.NO_WRAP);
            isEncrypted = true;
        }

        SharedPreferencesUtil.setValue("SSG_API_TOKEN", accessToken, context);
        SharedPreferencesUtil.setValue("IS_SSG_TOKEN_ENCRYPTED", isEncrypted, context);
    }

    public void removeToken(Context context) {
        SharedPreferencesUtil.setValue("SSG_API_TOKEN", "", context);
        // Resetting the flag sends the cleared value down getToken's plain path instead of the
        // decrypt path.
        SharedPreferencesUtil.setValue("IS_SSG_TOKEN_ENCRYPTED", false, context);
    }

    public String getToken(Context context) {

        // A missing flag defaults to true, so a token saved without the flag is treated as
        // encrypted.
        boolean isEncrypted = SharedPreferencesUtil.getBooleanValue("IS_SSG_TOKEN_ENCRYPTED", true, context);

        if (!isEncrypted) {
            return SharedPreferencesUtil.getStringValue("SSG_API_TOKEN", "", context);
        }

        SecretKey secretKey = EncryptUtils.getSecretKey(context);
        String accessToken = SharedPreferencesUtil.getStringValue("SSG_API_TOKEN", "", context);

        // Reverses setToken: Base64-decodes with the same NO_WRAP flag, then decrypts with the
        // same key.
        return EncryptUtils.decryptMsg(Base64.decode(accessToken, Base64.NO_WRAP), secretKey);
    }
}
