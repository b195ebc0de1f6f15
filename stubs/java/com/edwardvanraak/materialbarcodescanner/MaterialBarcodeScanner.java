/*
 * Stand-in for MaterialBarcodeScanner (com.edwardvanraak:MaterialBarcodeScanner, a camera scanner, not served by
 * any registry). There is no camera here: startScan reads nothing by itself; what the camera would read is handed
 * in through scanned(), which passes it to the result listener of the scanner started last.
 */
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    /** The scanner started last that has read no code yet. */
    private static MaterialBarcodeScanner scanning;

    private final OnResultListener onResultListener;

    MaterialBarcodeScanner(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public void startScan(Activity activity) {
        // This only remembers the scanner for scanned(), while the library's startScan opens its
        // camera scanning screen and reads codes itself.
        scanning = this;
    }

    /** The camera's part: the scanner started last reads a code holding this text; false when none is scanning. */
    public static boolean scanned(String rawValue) {
        MaterialBarcodeScanner scanner = scanning;
        if (scanner == null) return false;
        scanning = null;
        Barcode barcode = new Barcode();
        barcode.rawValue = rawValue;
        if (scanner.onResultListener != null) scanner.onResultListener.onResult(barcode);
        return true;
    }
}
