/*
 * Handles the server reply for a package picture upload. A reply of OK, in any letter case, shows
 * a confirmation alert, and every successful reply posts a sticky TimelineRefreshEvent. Failures
 * are ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

import org.greenrobot.eventbus.EventBus;

class PackagePictureUploadListener implements StringRequestSuccessFailListener {
    final ActionUtil actionUtil;

    PackagePictureUploadListener(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    @Override
    public void onSuccess(String s) {
        if (s.equalsIgnoreCase("OK")) {
            actionUtil.managedActivity.showalert("Package picture updated");
        }
        // This is posted even when the reply is not OK, so timeline subscribers refresh after any
        // successful response.
        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
    }

    @Override
    public void onFail(String error) {

    }
}
