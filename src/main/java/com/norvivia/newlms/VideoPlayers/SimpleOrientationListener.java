/*
 * Sensor readings arrive at UI rate through onOrientationChanged. Each angle is sorted into
 * portrait, landscape or a dead zone, and only a change of class is passed on to the subclass's
 * onSimpleOrientationChanged. Readings flow only while the base listener is enabled.
 */
package com.norvivia.newlms.VideoPlayers;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Reduces the device's rotation (in degrees) to portrait or landscape and calls
 * onSimpleOrientationChanged with Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
 * each time that changes. Angles near the boundaries (within 15 degrees of 45, 135, 225 and 315)
 * keep the last orientation, so a tilted device does not flip back and forth.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {
    private static final int MARGIN = 15;
    /**
     * Starts as undefined, so the first reading outside a dead zone always fires the callback.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    public SimpleOrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int orientation;
        // Bounds are inclusive. For example, 30 gives portrait, 31 to 59 falls in a dead zone, and
        // 170 (within 150 to 210) gives portrait again.
        if (degrees <= 45 - MARGIN || degrees >= 315 + MARGIN || (degrees >= 135 + MARGIN && degrees <= 225 - MARGIN)) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if ((degrees >= 45 + MARGIN && degrees <= 135 - MARGIN) || (degrees >= 225 + MARGIN && degrees <= 315 - MARGIN)) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            onSimpleOrientationChanged(orientation);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
