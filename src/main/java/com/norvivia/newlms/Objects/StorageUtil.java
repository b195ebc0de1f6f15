/*
 * Derives each storage volume's root from the app's per-volume external files folders by cutting
 * the path at "/Android/data/". Falls back to the primary external storage when no volume is
 * reported.
 */
package com.norvivia.newlms.Objects;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the roots of the device's storage volumes (internal storage, memory cards), each with a
 * trailing slash, so a caller can look for its folders on every volume.
 */
public class StorageUtil {

    public static String[] getStorageDirectories(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        // Each volume's app folder is <volume root>/Android/data/<package>/files.
        for (File appDir : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs can return null entries for volumes that are not available now,
            // so those are skipped.
            if (appDir == null) {
                continue;
            }
            String path = appDir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            // A path without the marker (index -1), or with it at position 0, is kept whole. For
            // example, /storage/ABCD-1234/Android/data/x/files becomes /storage/ABCD-1234/.
            String root = (index > 0 ? path.substring(0, index) : path) + "/";
            // Duplicate roots are dropped so that each volume appears only once.
            if (!roots.contains(root)) {
                roots.add(root);
            }
        }
        if (roots.isEmpty()) {
            roots.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
        }
        return roots.toArray(new String[0]);
    }
}
