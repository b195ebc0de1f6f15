/*
 * Runs after the re-login that follows a profile picture save. It loads the account's current
 * image URL into the stored image view, passing R.drawable.user, and then reports the saved file
 * to the caller.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.LoginListener;

class ProfilePictureReloginListener implements LoginListener {
    final ProfilePictureSaveListener outer;

    ProfilePictureReloginListener(ProfilePictureSaveListener outer) {
        this.outer = outer;
    }

    @Override
    public void onLoggedIn() {
        // Any exception from the image load or the callback is swallowed. If the load throws, the
        // completion call is skipped.
        try {
            outer.actionUtil.managedActivity.global.loadWebImage(outer.profileImage, outer.actionUtil.managedActivity.getMyAccountSingleton().getImageUrl(), R.drawable.user, outer.actionUtil.managedActivity);
            outer.onActionCompleteListener.onComplete(outer.file);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFail(String error) {

    }
}
