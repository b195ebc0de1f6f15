/*
 * Stand-in for CameraView's CameraListener (com.otaliastudios:cameraview; a camera, so a plain stand-in): told when
 * a video has been taken.
 */
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    /**
     * The library's listener also has callbacks for opening, closing, errors and pictures, which
     * this stub leaves out.
     */
    public void onVideoTaken(VideoResult result) {
    }
}
