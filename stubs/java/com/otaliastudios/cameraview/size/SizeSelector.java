/*
 * Stand-in for CameraView's SizeSelector (com.otaliastudios:cameraview; a camera, so a plain stand-in): picks
 * the sizes to use from those the camera offers.
 */
package com.otaliastudios.cameraview.size;

import java.util.List;

public interface SizeSelector {
    List<Size> select(List<Size> source);
}
