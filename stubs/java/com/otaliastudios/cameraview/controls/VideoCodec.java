/*
 * Stand-in for CameraView's VideoCodec (com.otaliastudios:cameraview; a camera, so a plain stand-in).
 */
package com.otaliastudios.cameraview.controls;

/**
 * The library's enum also has H_263, which this stub leaves out.
 */
public enum VideoCodec {
    DEVICE_DEFAULT,
    H_264
}
