/*
 * Retry handler for the alert shown when a just-saved post cannot be loaded. It keeps the post id,
 * album id and completion listener so that the same load can be run again.
 */
package com.norvivia.newlms.Timeline.InputManager;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class RetryPageListener implements OnAlertButtonClickListener {
    final SimpleStatusUpdateActivity activity;
    final String postId;
    final String albumId;
    final OnActionCompleteListener listener;
    RetryPageListener(SimpleStatusUpdateActivity simpleStatusUpdateActivity, String postId, String albumId, OnActionCompleteListener actionCompleteListener) {
        this.activity=simpleStatusUpdateActivity;
        this.postId = postId;
        this.albumId=albumId;
        this.listener=actionCompleteListener;

    }

    @Override
    public void onSelect() {
        // Repeats the fetch with the stored values. On success the listener receives the album id.
        // Another failure shows the alert again.
        activity.refreshPage(postId,albumId,listener);
    }

    @Override
    public void onCancel() {

    }
}
