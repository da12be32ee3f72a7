/*
 * Encrypts and decrypts the app's wire text with DESede in CBC mode with PKCS5 padding, using one
 * fixed key and one fixed IV in both directions. encode turns UTF-8 text into Base64 ciphertext,
 * and decode reverses it. Each call builds its own Cipher, so no cipher state is shared between
 * calls.
 */
package com.pelrevia.hpay.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES (DESede/CBC/PKCS5Padding) of the app's wire format: UTF-8 text in, Base64 text out.
 */
public class Des3Util {
    private static final String SECRET_KEY = "hpjv3786wtebwxqh0fiu8tgc";
    private static final String IV = "01234567";

    private static Cipher cipher(int mode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(spec),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public static String encode(String plainText) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public static String decode(String encryptText) throws Exception {
        // The MIME decoder skips line breaks and other non-Base64 characters, so wrapped text
        // still decodes. A wrong key or altered data makes doFinal throw.
        byte[] data = Base64.getMimeDecoder().decode(encryptText);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }
}
