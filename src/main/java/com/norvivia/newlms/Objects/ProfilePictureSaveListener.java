/*
 * Handles the server reply to a profile picture save. It shows the picked bitmap in the image view
 * right away and reports the file to the caller. It then logs in again with the stored phone
 * number and raw password, and ProfilePictureReloginListener reloads the image and reports
 * completion again.
 */
package com.norvivia.newlms.Objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

import java.io.File;

class ProfilePictureSaveListener implements StringRequestSuccessFailListener {
    final ActionUtil actionUtil;
    final ImageView profileImage;
    final Bitmap bitmap;
    final OnActionCompleteListener onActionCompleteListener;
    final File file;

    ProfilePictureSaveListener(ActionUtil actionUtil, ImageView profileImage, Bitmap bitmap, OnActionCompleteListener onActionCompleteListener, File file) {
        this.actionUtil = actionUtil;
        this.profileImage = profileImage;
        this.bitmap = bitmap;
        this.onActionCompleteListener = onActionCompleteListener;
        this.file = file;
    }

    @Override
    public void onSuccess(String s) {
        // The alert appears only for a reply equal to OK, ignoring case. Other replies still run
        // the rest of this method.
        if (s.equalsIgnoreCase("OK")) {
            actionUtil.managedActivity.showalert("Profile picture updated");
        }
        // A failure while setting the bitmap is swallowed, so completion and re-login still
        // happen.
        try {
            profileImage.setImageBitmap(bitmap);
        } catch (Exception e) {

        }
        // The caller gets the file here, and gets it again from ProfilePictureReloginListener if
        // the re-login succeeds.
        onActionCompleteListener.onComplete(file);
        // The last Login argument is false here, whereas ProfilePictureUploadListener passes true.
        actionUtil.managedActivity.Login(actionUtil.managedActivity.getMyAccountSingleton().getPhoneNumber(), actionUtil.managedActivity.getMyAccountSingleton().getRawPassword(), new ProfilePictureReloginListener(this), false);
    }

    @Override
    public void onFail(String error) {

    }
}
