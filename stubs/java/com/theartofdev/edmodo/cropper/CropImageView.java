// Stand-in for the Android-Image-Cropper library's CropImageView: only its crop-shape choice, which the app
// passes along when it asks for an image to be cropped.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        /**
         * Only RECTANGLE is defined here, while the library's CropShape also has OVAL.
         */
        RECTANGLE
    }

    private CropImageView() {
    }
}
