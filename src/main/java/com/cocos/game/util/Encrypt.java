/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the result Base64-encoded
 * without line breaks; it also builds random nonces. The key and IV come from string resources,
 * read once through the current activity and then kept in static fields.
 */
package com.cocos.game.util;

import android.app.Activity;
import android.util.Base64;

import com.cocos.game.R;
import com.cocos.service.SDKWrapper;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    private static String key = null;
    private static String iv = null;

    /**
     * Synchronized so that the lazy key/IV load and its use cannot interleave across threads. The
     * key bytes must have a valid AES length and the IV must be 16 bytes, or init throws to the
     * caller.
     */
    public static synchronized String encryptAesCbcP5P(String original) throws Exception {
        if (key == null || iv == null) {
            Activity activity = SDKWrapper.shared().getActivity();
            key = activity.getString(R.string.aes_key);
            iv = activity.getString(R.string.aes_iv);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encryptedBytes = cipher.doFinal(original.getBytes());
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    /**
     * Returns 32 characters drawn by SecureRandom from 62 letters and digits.
     */
    public static String generateNonce() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder stringBuilder = new StringBuilder();
        final int length = 32;
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < length; ++i) {
            int index = random.nextInt(chars.length());
            stringBuilder.append(chars.charAt(index));
        }

        return stringBuilder.toString();
    }
}
