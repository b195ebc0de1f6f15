/*
 * Derives darker and lighter hex colour strings from a parseable colour string such as "#3366CC"
 * by scaling the HSV value component. Results are upper-case "#RRGGBB" strings without alpha.
 */
package com.norvivia.newlms.Utils;

import android.graphics.Color;

public class ColorUtil {
    String theme = "";

    public ColorUtil(String theme) {
        this.theme = theme;
    }

    public String getDarkerTheme() {
        return getDarkerColor(getTheme());
    }

    public static String getDarkerColor(String theme) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return getDarkerColor(Color.parseColor(theme));
    }

    public static String getDarkerColor(int theme) {
        float[] hsv = new float[3];
        Color.colorToHSV(theme, hsv);
        // Value 1.0 becomes 0.8 and value 0.5 becomes 0.4; hue and saturation are kept.
        hsv[2] *= 0.8f;
        // The mask drops the alpha byte, so the result always has six hex digits.
        return String.format("#%06X", 0xFFFFFF & Color.HSVToColor(hsv));
    }

    public String getLighterTheme() {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(getTheme()), hsv);
        // Maps value v to 0.8v + 0.2, so 0 becomes 0.2, 0.5 becomes 0.6 and 1 stays 1.
        hsv[2] = hsv[2] * 0.8f + 0.2f;
        return String.format("#%06X", 0xFFFFFF & Color.HSVToColor(hsv));
    }

    public String getTheme() {
        return theme;
    }

    private void setTheme(String theme) {
        this.theme = theme;
    }
}
