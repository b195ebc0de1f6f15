/*
 * Converts between text and Base64, with tolerant decoding. encode maps null to an empty string
 * and converts text through UTF-8. decode maps null or malformed input to an empty array, so
 * callers never see an exception.
 */
package com.norvivia.newlms.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 as the server's data uses it: the standard alphabet with padding, one line when encoding.
 * Decoding skips line breaks and other characters outside the alphabet and accepts the URL-safe
 * alphabet too; text that is not Base64 at all decodes to nothing rather than failing.
 */
public class MyBase64 {

    public static String encode(byte[] data) {
        if (data == null) return "";
        return Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String text) {
        if (text == null) return "";
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String data) {
        if (data == null) return new byte[0];
        try {
            // URL-safe '-' and '_' are turned into '+' and '/' before decoding, and the MIME
            // decoder skips line breaks, so "aGk_" decodes like "aGk/".
            return Base64.getMimeDecoder().decode(data.trim().replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    public static String decodeToString(String data) {
        return new String(decode(data), StandardCharsets.UTF_8);
    }
}
