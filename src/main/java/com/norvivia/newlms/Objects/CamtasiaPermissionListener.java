/*
 * This is the first permission step for launching CamtasiaActivity. When the first permission is
 * granted, it requests audio recording permission and passes that result to a
 * CamtasiaLaunchListener, which starts the activity.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.PermissionRequestListener;

class CamtasiaPermissionListener implements PermissionRequestListener {
    final ActionUtil actionUtil;

    CamtasiaPermissionListener(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    @Override
    public void onGranted() {
        // The request is posted with runOnUiThread, so the prompt is issued from the UI thread
        // whichever thread calls onGranted.
        actionUtil.managedActivity.runOnUiThread(() -> actionUtil.managedActivity.getAudioRecordingPermission(new CamtasiaLaunchListener(this)));
    }

    @Override
    public void onDenied() {

    }
}
