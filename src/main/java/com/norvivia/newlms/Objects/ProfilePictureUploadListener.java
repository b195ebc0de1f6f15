/*
 * Reacts to a successful profile picture upload by logging in again with the account's stored
 * phone number and raw password, passing true as the last flag. ProfilePictureLoginListener then
 * confirms and notifies the caller. Upload failures are ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

class ProfilePictureUploadListener implements StringRequestSuccessFailListener {
    final ProfilePictureAlertListener outer;
    final OnActionCompleteListener onActionCompleteListener;

    ProfilePictureUploadListener(ProfilePictureAlertListener outer, OnActionCompleteListener onActionCompleteListener) {
        this.outer = outer;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSuccess(String response) {
        // The response text is not inspected, so any success callback triggers the re-login.
        outer.actionUtil.managedActivity.Login(outer.actionUtil.managedActivity.getMyAccountSingleton().getPhoneNumber(), outer.actionUtil.managedActivity.getMyAccountSingleton().getRawPassword(), new ProfilePictureLoginListener(this), true);
    }

    @Override
    public void onFail(String error) {

    }
}
