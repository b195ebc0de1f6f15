/*
 * This is the second permission step for launching CamtasiaActivity. Once audio permission is
 * granted, it starts CamtasiaActivity with request code 123 through the managed activity of the
 * outer listener. A denial is ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.MobileCamtasia.CamtasiaActivity;
import com.norvivia.newlms.Utils.PermissionRequestListener;

class CamtasiaLaunchListener implements PermissionRequestListener {
    final CamtasiaPermissionListener outer;

    CamtasiaLaunchListener(CamtasiaPermissionListener outer) {
        this.outer = outer;
    }

    @Override
    public void onGranted() {
        outer.actionUtil.managedActivity.startActivity(CamtasiaActivity.class, 123);
    }

    @Override
    public void onDenied() {

    }
}
