/*
 * Stand-in for the VideoResult of the modified CameraView the app was built with (com.otaliastudios:cameraview
 * plus a noise-filter flag; a camera, so a plain stand-in). Only the app-wide flag the side bar toggles; the
 * stand-in records no video.
 */
package com.otaliastudios.cameraview;

public class VideoResult {

    /** Whether recorded audio is to be noise-filtered. */
    public static boolean isNoiseFiltered;

    private VideoResult() {
    }
}
