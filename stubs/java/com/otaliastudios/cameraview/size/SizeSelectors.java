/*
 * Stand-in for CameraView's SizeSelectors (com.otaliastudios:cameraview; a camera, so a plain stand-in).
 */
package com.otaliastudios.cameraview.size;

import java.util.ArrayList;
import java.util.List;

public class SizeSelectors {

    private SizeSelectors() {
    }

    /** Keeps the sizes at most width pixels wide. */
    public static SizeSelector maxWidth(int width) {
        return source -> {
            List<Size> sizes = new ArrayList<>();
            for (Size size : source) {
                if (size.getWidth() <= width) {
                    sizes.add(size);
                }
            }
            return sizes;
        };
    }
}
