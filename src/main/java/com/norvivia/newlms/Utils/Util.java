/*
 * Converts density-independent sizes to whole pixels and returns the video cache folder, creating
 * it under the app's cache directory on first use.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.File;

/**
 * Small helpers for sizes and the video cache.
 */
public class Util {

    public static int dpToPx(Resources resources, int dp) {
        // Rounds to the nearest pixel, so 10 dp at density 1.5 gives 15 and 3 dp gives 5 (4.5
        // rounds up).
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * The folder the video cache proxy keeps streamed videos in, inside the app's cache.
     */
    public static File getVideoCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
