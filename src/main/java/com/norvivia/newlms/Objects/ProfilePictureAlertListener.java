/*
 * On confirm, opens the camera and uploads the captured file as the current account's profile
 * picture. ProfilePictureUploadListener then triggers a re-login, and the caller is told once that
 * finishes.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ProfilePictureAlertListener implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ProfilePictureAlertListener(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        // The flag is set on the shared managed activity before the camera opens. Nothing here
        // resets it afterwards.
        actionUtil.managedActivity.callSetImageMethodOnly = true;
        actionUtil.managedActivity.openMyCamera(false, (file, bitmap, uri) -> {
            // Only the file's absolute path is used. The bitmap and uri passed to the callback are
            // ignored.
            actionUtil.uploadProfilePicture(actionUtil.managedActivity.getMyAccountSingleton(), file.getAbsolutePath(), new ProfilePictureUploadListener(this, onActionCompleteListener));
        });
    }

    @Override
    public void onCancel() {

    }
}
