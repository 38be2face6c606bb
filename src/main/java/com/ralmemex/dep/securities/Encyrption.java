/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text, or null when any step throws.
 */
package com.ralmemex.dep.securities;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encyrption {

    public String trytest(String seckey, String str, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec keySpec = new SecretKeySpec(seckey.getBytes("UTF-8"), "AES");
            // Only the first block-size bytes (16 for AES) of the IV string's UTF-8 encoding are
            // used. A shorter IV throws, and the method then returns null.
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"), 0, cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(str.getBytes());
            // Base64.DEFAULT inserts line breaks into longer output.
            encrypted = Base64.encode(encrypted, Base64.DEFAULT);
            return new String(encrypted);
        } catch (Exception e) {
            return null;
        }
    }
}
