/*
 * Encrypts and decrypts record text with AES-CBC under a key derived from a string. The
 * constructor hashes the key string with SHA-256 and keeps the first 16 bytes. encrypt
 * Base64-encodes the text, encrypts it behind a random 16-byte IV and returns hex ASCII.
 * decryptToStringAndBase64Decode undoes these steps in reverse order. An instance holds only the
 * key, so one instance serves any number of records.
 */
package com.norvivia.newlms.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the records Global.saverec writes and readrec reads (the app's own private files).
 * AES-128 in CBC mode with PKCS#5 padding under the app's fixed key; each record gets a fresh random
 * IV, stored in front of the cipher text, and the whole is written as hex text (readrec joins the
 * file's lines, so the stored form must be plain text). The content is Base64-encoded before
 * encryption, so decryptToStringAndBase64Decode gives it back exactly.
 */
public class MCrypt {

    private static final String APP_KEY = "com.norvivia.newlms/records";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec keySpec;

    public MCrypt() {
        this(APP_KEY);
    }

    public MCrypt(String key) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        byte[] aesKey = new byte[16];
        // Taking the first 16 of the digest's 32 bytes gives an AES-128 key, whatever the length
        // of the key string.
        System.arraycopy(digest, 0, aesKey, 0, aesKey.length);
        keySpec = new SecretKeySpec(aesKey, "AES");
    }

    /**
     * Base64-encodes the content, encrypts it and returns the hex text of IV + cipher text.
     */
    public byte[] encrypt(String content) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on every call makes the same content encrypt to different text each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        // Null content is stored as an empty string, so it decrypts to "" rather than null.
        byte[] encrypted = cipher.doFinal(MyBase64.encode(content == null ? "" : content).getBytes(StandardCharsets.US_ASCII));
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        // Hex doubles the size: a 16-byte IV plus 32 bytes of cipher text gives 96 characters.
        return bytesToHex(all).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Reverses encrypt: hex text to IV + cipher text, decrypted, then Base64-decoded.
     */
    public String decryptToStringAndBase64Decode(String hex) throws Exception {
        // trim drops whitespace or a line break left from reading the file. Odd length or non-hex
        // characters throw from hexToBytes.
        byte[] all = hexToBytes(hex.trim());
        // The IV must be followed by at least one byte of cipher text; anything shorter cannot be
        // a record.
        if (all.length <= IV_LENGTH) throw new IllegalArgumentException("not an encrypted record");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(all, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        return MyBase64.decodeToString(new String(decrypted, StandardCharsets.US_ASCII));
    }

    private static String bytesToHex(byte[] data) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two digits, high half first. The & 0xf masks the sign extension of
            // negative bytes, so (byte) 0xA3 gives "a3".
            out[2 * i] = digits[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = digits[data[i] & 0xf];
        }
        return new String(out);
    }

    private static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd length");
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) throw new IllegalArgumentException("not hex");
            // Character.digit also accepts upper-case digits, so "A3" and "a3" both give 0xA3.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
