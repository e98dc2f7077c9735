/*
 * Turns UTF-8 text into Base64 AES ciphertext and back. Both directions build their cipher in one
 * shared method, so decrypt needs the same key and iv that encrypt was given.
 */
package com.xy.common.xysdk.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/PKCS5Padding，密文为Base64文本；iv为空时用ECB，否则用CBC
 */
public class AesCipher {

    public static String encrypt(String text, String key, String iv) throws Exception {
        byte[] result = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        // NO_WRAP on both sides keeps the Base64 text on a single line with no line breaks.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key, String iv) throws Exception {
        byte[] result = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(result, "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // The key bytes are the UTF-8 encoding of the string, so they must be 16, 24 or 32 bytes
        // long; any other length makes init throw.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher;
        if (TextUtils.isEmpty(iv)) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, keySpec);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // In CBC mode the iv's UTF-8 bytes must be exactly 16 long, which is the AES block
            // size.
            cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
        }
        return cipher;
    }
}
