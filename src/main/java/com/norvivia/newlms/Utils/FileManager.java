/*
 * Helpers that pull a lowercase extension out of a stored file path or a download URL. Both return
 * "" when there is no usable extension.
 */
package com.norvivia.newlms.Utils;

/**
 * File-name helpers for downloads and stored media.
 */
public class FileManager {

    /**
     * Suffixes the app adds to the media files it stores encrypted ("video.mp4.fuv",
     * "video.mp4.flx"); they are not the media's own extension.
     */
    private static final String[] WRAPPER_EXTENSIONS = {"fuv", "flx"};

    /**
     * The media extension of a stored file, skipping the app's encryption suffixes: for
     * "/x/video.mp4.fuv" it is "mp4". A name without an extension gives "".
     */
    public static String extractRelevantExtension(String path) {
        // Only the last path segment is examined. A path with no '/' is used whole, because
        // lastIndexOf gives -1 and the start becomes 0.
        String name = path.substring(path.lastIndexOf('/') + 1);
        String[] parts = name.split("\\.");
        // The loop walks back from the last part and never reaches index 0, the base name. So
        // "archive.FUV" gives "". Empty parts such as the one in "a..fuv" are skipped.
        for (int i = parts.length - 1; i > 0; i--) {
            String part = parts[i].toLowerCase();
            boolean wrapper = false;
            for (String w : WRAPPER_EXTENSIONS) {
                if (w.equals(part)) {
                    wrapper = true;
                    break;
                }
            }
            if (!wrapper && part.length() > 0) {
                return part;
            }
        }
        return "";
    }

    /**
     * The extension of the file a URL points to, without any query or fragment:
     * "https://host/files/a.pdf?x=1" gives "pdf". A URL whose last segment has no dot gives "".
     */
    public static String getExtensionFromUrl(String url) {
        String path = url;
        // The fragment is cut before the query, so "a.pdf?x=1#y" becomes "a.pdf?x=1" and then
        // "a.pdf".
        int cut = path.indexOf('#');
        if (cut > -1) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut > -1) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A name with no dot, or ending in a dot like "file.", has no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }
}
