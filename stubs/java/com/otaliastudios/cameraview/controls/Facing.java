/*
 * Stand-in for CameraView's Facing (com.otaliastudios:cameraview; a camera, so a plain stand-in): which camera.
 */
package com.otaliastudios.cameraview.controls;

public enum Facing {
    BACK,
    FRONT
}
