/*
 * Encrypts and decrypts API payload strings with AES in CBC mode and wraps the cipher bytes in
 * Base64. Both directions derive the same key and IV on every call from the SHA-256 of a fixed
 * seed, written as 64 lowercase hex characters. The first 16 characters become the key bytes,
 * which gives AES-128, and the next 16 the IV. encryptData returns an empty string when something
 * fails, while decryptData falls back to returning its input unchanged.
 */
package com.dalrito.api;

import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * API加解密
 */
public class ApiEncrypt {
    /**
     * 加密
     *
     * @param data 原資料內容
     * @return 加密後的資料內容
     */
    public static String encryptData(String data) {
        String encryData = "";
        String[] keyAndIv = getSha256Hash();
        if (keyAndIv == null || keyAndIv.length != 2) {
            return encryData;
        }

        try {
            // encryptAes takes the IV first, so keyAndIv[1], the IV, comes before keyAndIv[0], the
            // key.
            byte[] ciphertext = encryptAes(keyAndIv[1].getBytes("UTF-8"), keyAndIv[0].getBytes("UTF-8"), data.getBytes("UTF-8"));
            encryData = Base64.encodeToString(ciphertext, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryData;
    }

    /**
     * 解密
     *
     * @param data 密文內容
     * @return 解密後的資料內容
     */
    public static String decryptData(String data) {
        String decryData = "";
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, caught below, so
            // non-Base64 text is returned as is.
            byte[] decode = Base64.decode(data, Base64.DEFAULT);

            String[] keyAndIv = getSha256Hash();
            if (keyAndIv == null || keyAndIv.length != 2) {
                return decryData;
            }

            try {
                byte[] plaintext = decryptAes(keyAndIv[1].getBytes("UTF-8"), keyAndIv[0].getBytes("UTF-8"), decode);
                // decryptAes returns null when the cipher fails, for example on bad padding; that
                // becomes an empty string and then the original input.
                decryData = plaintext != null ? new String(plaintext, "UTF-8") : "";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 如果解密後的資訊為空，則回傳原文字串
            if (decryData.contentEquals("")) {
                decryData = data;
            }
        } catch (IllegalArgumentException e) {
            Log.e("ApiEncrypt", "decryptData: " + e.getMessage());
            decryData = data;
        }
        return decryData;
    }

    // 以固定字串的 SHA-256 十六進位值切出 key（前 16 字）與 iv（後 16 字）
    @Nullable
    private static String[] getSha256Hash() {
        String sha256Hash = encryptSha256("YOUR_KEY_SEED");
        // Guards the substrings below; the SHA-256 hex is always 64 characters, so this fails only
        // when the digest is unavailable.
        if (sha256Hash == null || sha256Hash.length() < 32) {
            return null;
        }
        String key = sha256Hash.substring(0, 16);
        String iv = sha256Hash.substring(16, 32);
        return new String[]{key, iv};
    }

    @Nullable
    private static String encryptSha256(String text) {
        byte[] bits = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            bits = messageDigest.digest(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Signum 1 reads the digest as a positive number, and the width of 64 keeps leading zeros,
        // so 32 bytes always give 64 hex characters.
        return bits != null ? String.format("%0" + (bits.length * 2) + "x", new BigInteger(1, bits)) : null;
    }

    @Nullable
    private static byte[] encryptAes(byte[] iv, byte[] kv, byte[] byteData) {
        byte[] result = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(kv, "AES");
            // With PKCS7 padding the output rounds up to the next 16-byte block, for example 20
            // input bytes become 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            result = cipher.doFinal(byteData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    private static byte[] decryptAes(byte[] iv, byte[] kv, byte[] byteData) {
        byte[] result = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(kv, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            result = cipher.doFinal(byteData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
