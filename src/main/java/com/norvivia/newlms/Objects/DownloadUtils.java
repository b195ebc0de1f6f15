/*
 * Stateless static helpers for the download list. One finds a MIME type for a uri; the other two
 * turn a remaining time and a byte rate into short labels.
 */
package com.norvivia.newlms.Objects;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Texts and types for the download list.
 */
public class DownloadUtils {

    /**
     * The type the content resolver gives for a content uri, otherwise the one its file extension
     * stands for; null when neither is known.
     */
    public static String getMimeType(Context context, Uri uri) {
        // Content uris carry no reliable extension, so the resolver's answer is returned even when
        // it is null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) return null;
        // The extension is lowercased before the lookup so "PDF" finds the same type as "pdf".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /**
     * Time left as "1 h 5 m 3 s left", leaving out the larger units that are zero.
     */
    public static String getETAString(Context context, long etaInMilliSeconds) {
        if (etaInMilliSeconds < 0) return "";
        // Example: 3,903,000 ms is 3903 s, which gives 1 h and leaves 303 s, then 5 m and 3 s: "1
        // h 5 m 3 s left". Integer division drops leftover milliseconds, so 999 ms shows "0 s
        // left".
        long seconds = etaInMilliSeconds / 1000;
        long hours = seconds / 3600;
        seconds -= hours * 3600;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        if (hours > 0) return hours + " h " + minutes + " m " + seconds + " s left";
        if (minutes > 0) return minutes + " m " + seconds + " s left";
        return seconds + " s left";
    }

    /**
     * Speed in b/s, kb/s or mb/s with two decimals above bytes.
     */
    public static String getDownloadSpeedString(Context context, long downloadedBytesPerSecond) {
        if (downloadedBytesPerSecond < 0) return "";
        // The units step by 1000, not 1024. Example: 1,500,000 gives "1.50 mb/s", and 999 gives
        // "999 b/s".
        double kb = downloadedBytesPerSecond / 1000.0;
        double mb = kb / 1000.0;
        // Locale.US keeps the decimal separator a dot on devices whose locale uses a comma.
        if (mb >= 1) return String.format(Locale.US, "%.2f mb/s", mb);
        if (kb >= 1) return String.format(Locale.US, "%.2f kb/s", kb);
        return downloadedBytesPerSecond + " b/s";
    }
}
