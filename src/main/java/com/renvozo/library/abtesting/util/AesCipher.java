/*
 * Encrypts bytes, or decrypts bytes into UTF-8 text, with AES in ECB mode and PKCS5 padding; each
 * call builds its own Cipher, so calls share no state.
 */
package com.renvozo.library.abtesting.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for the A/B request and reply bodies.
 */
public class AesCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Throws if the key is not a valid AES length, or if the padding check fails, as it can with a
     * wrong key.
     */
    public static String decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(data), Charset.forName("UTF-8"));
    }
}
