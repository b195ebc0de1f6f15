/*
 * Both kinds of serial share one hash. The device key is itself a serial of its creation time,
 * stored once, and every license serial mixes it in. Serials for the same input therefore stay the
 * same on one device until that record changes, and differ between devices.
 */
package com.norvivia.newlms.OfflineStudy;

import com.norvivia.newlms.Global;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Serials of the offline product activation.
 * <p>
 * getLicenseKey turns what it is given (the activation code typed on Activate, or a time stamp
 * when the device key itself is made) and this device's key (record "acububad", the key
 * FunctionCaller.generateUnique sends with online activations) into a serial: the first 16 hex
 * digits of SHA-256 over both, upper case, in groups of four. Activate sends that serial by text
 * message with the code, and the vendor answers with an offline activation code.
 * <p>
 * verifyCode checks such an offline activation code. The codes are issued by the vendor with a
 * key that is not part of this app, so no code can be verified here and every code is refused.
 */
public class Runner {
    private static final String DEVICE_KEY_RECORD = "acububad";

    public Runner() {
    }

    public String getLicenseKey(String input) {
        // A null input hashes like an empty one. For example, input "ABC" with device key K hashes
        // the text "ABC|K".
        return serial((input == null ? "" : input) + "|" + getDeviceKey());
    }

    /**
     * The key of this device; made once (from the current time) when it does not exist yet.
     */
    String getDeviceKey() {
        Global global = Global.getInstance();
        // Without a Global instance the device key is empty, so the serial depends only on the
        // input and nothing is saved.
        if (global == null) {
            return "";
        }
        String key = global.readrec(DEVICE_KEY_RECORD);
        // A blank record is replaced as well. The new key is a serial, so it has the same
        // 19-character form as the serials shown to users.
        if (key == null || key.trim().length() < 1) {
            key = serial(String.valueOf(System.currentTimeMillis()));
            global.saverec(DEVICE_KEY_RECORD, key);
        }
        // Trimmed so that whitespace around a stored key does not change the serial.
        return key.trim();
    }

    /**
     * Offline activation codes cannot be checked without the vendor's key, which the app does not
     * hold: every code is refused.
     */
    public boolean verifyCode(String serial, String offlineCode) {
        return false;
    }

    static String serial(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder serial = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                // A dash before bytes 2, 4 and 6 gives four groups of two bytes, in the form
                // 1A2B-3C4D-5E6F-7A8B.
                if (i > 0 && i % 2 == 0) {
                    serial.append('-');
                }
                // Masking with 0xff turns the signed byte into 0 to 255, so negative bytes print
                // as two hex digits.
                serial.append(String.format("%02X", digest[i] & 0xff));
            }
            return serial.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so this path means a broken runtime, not
            // bad input.
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
