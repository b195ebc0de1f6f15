/*
 * Stand-in for MaterialBarcodeScanner (com.edwardvanraak:MaterialBarcodeScanner, a camera scanner, not served by
 * any registry). There is no camera here: startScan scans nothing and the result listener is never called.
 */
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    private final OnResultListener onResultListener;

    MaterialBarcodeScanner(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public void startScan(Activity activity) {
    }
}
