/*
 * Holds the pay protocol's crypto helpers: hex MD5 of UTF-8 text, AES with PKCS5 padding whose key
 * and IV are the UTF-8 bytes of the given strings and whose ciphertext travels as Base64, and a
 * signature over sorted form fields. Failures are caught and printed. md5 then returns an empty
 * string, and encrypt and decrypt return null, so callers must check for these results.
 */
package com.ss.fire.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests, AES-CBC and request signing for the pay server's protocol.
 */
public class Encryptor {
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops a negative byte from widening into a sign-extended int,
                // so each byte gives exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encrypt(String key, String iv, String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String key, String iv, String base64) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(base64, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The UTF-8 byte lengths of key and iv must suit AES: 16, 24 or 32 bytes for the key and 16
     * for the IV. Otherwise init throws and the caller returns null.
     */
    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /**
     * md5 of the pairs sorted by key, written k=v and joined with &.
     */
    public static String sign(Map<String, String> data) {
        List<String> keys = new ArrayList<String>(data.keySet());
        // Sorting makes the signature independent of map order. For {ts=1, api=x} the signed text
        // is api=x&ts=1, whatever order the map iterates in.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(data.get(key));
        }
        return md5(sb.toString());
    }
}
