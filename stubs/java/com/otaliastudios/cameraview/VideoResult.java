/*
 * Stand-in for the VideoResult of the modified CameraView the app was built with (com.otaliastudios:cameraview
 * plus a noise-filter flag; a camera, so a plain stand-in). The app-wide flag the side bar toggles, and the
 * file of a (stand-in, empty) recording.
 */
package com.otaliastudios.cameraview;

public class VideoResult {

    /** Whether recorded audio is to be noise-filtered. */
    public static boolean isNoiseFiltered;

    private final java.io.File file;

    VideoResult(java.io.File file) {
        this.file = file;
    }

    public java.io.File getFile() {
        return file;
    }
}
