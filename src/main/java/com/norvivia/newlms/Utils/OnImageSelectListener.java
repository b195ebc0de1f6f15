/*
 * Callback that receives an image file, its bitmap and a name.
 */
package com.norvivia.newlms.Utils;

import android.graphics.Bitmap;

import java.io.File;

public interface OnImageSelectListener {

    void onImageSelected(File imageFile, Bitmap bitmap, String name);
    
}
