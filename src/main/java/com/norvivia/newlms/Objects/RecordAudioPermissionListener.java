/*
 * First step of opening the voice recorder. When the first permission is granted, it requests
 * audio recording permission on the UI thread. It then passes the dialog and text options to
 * RecordAudioResultListener, which opens the recorder.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.PermissionRequestListener;

class RecordAudioPermissionListener implements PermissionRequestListener {
    final ActionUtil actionUtil;
    final boolean isDialog;
    final boolean hasText;
    final String text;

    RecordAudioPermissionListener(ActionUtil actionUtil, boolean isDialog, boolean hasText, String text) {
        this.actionUtil = actionUtil;
        this.isDialog = isDialog;
        this.hasText = hasText;
        this.text = text;
    }

    @Override
    public void onGranted() {
        actionUtil.managedActivity.runOnUiThread(() -> actionUtil.managedActivity.getAudioRecordingPermission(new RecordAudioResultListener(this, isDialog, hasText, text)));
    }

    @Override
    public void onDenied() {

    }
}
