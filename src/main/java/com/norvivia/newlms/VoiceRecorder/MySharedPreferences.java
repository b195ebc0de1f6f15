/*
 * Saves and reads a single boolean high-quality flag in the app's default shared preferences under
 * one fixed key, using static methods that need only a Context.
 */
package com.norvivia.newlms.VoiceRecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {
    private static String PREF_HIGH_QUALITY = "pref_high_quality";

    public static void setPrefHighQuality(Context context, boolean highQuality) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_HIGH_QUALITY, highQuality);
        editor.apply();
    }

    public static boolean getPrefHighQuality(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until the flag has been written once.
        return (sp.getBoolean(PREF_HIGH_QUALITY, false));
    }
}
