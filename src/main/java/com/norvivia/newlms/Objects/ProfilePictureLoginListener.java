/*
 * Final step of the profile picture upload chain. After the re-login succeeds, it toasts a
 * confirmation and reports completion, with an empty-string result, to the listener held by the
 * upload listener. A failed login is ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.LoginListener;

class ProfilePictureLoginListener implements LoginListener {
    final ProfilePictureUploadListener outer;

    ProfilePictureLoginListener(ProfilePictureUploadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onLoggedIn() {
        outer.outer.actionUtil.managedActivity.toast("Profile picture updated");
        outer.onActionCompleteListener.onComplete("");
    }

    @Override
    public void onFail(String error) {

    }
}
