/*
 * Stand-in for Play services vision's Barcode (com.google.android.gms.vision; a camera service, so a plain
 * stand-in): what a scan read. The stand-in scanner makes one from the text handed to it.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    /** The text the barcode holds. */
    public String rawValue;
}
