package com.tordatia.ssg.ssgutils;

import android.content.Context;

import com.tordatia.ssg.R;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * @description This function will return secret Key using password defined in resources
     */
    public static SecretKey getSecretKey(Context context){
        String password = context.getResources().getString(R.string.SSG_API_TOKEN_PASSWORD);
        return new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /**
     * @description Function to encrypt messages given a secret key
     */
    public static byte[] encryptMsg(String message, SecretKey secretKey){
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        } catch(Exception e){
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * @description Function to decrypt messages given a secret key
     */
    public static String decryptMsg(byte[] secretMessage, SecretKey secretKey){
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(secretMessage), StandardCharsets.UTF_8);
        } catch(Exception e){
            e.printStackTrace();
        }
        return  null;
    }
}
