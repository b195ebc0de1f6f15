/*
 * Handles the retry or exit alert after a failed subscription request. A selection of any value
 * restarts the subscription through ActionUtil.subscribeToGroup with the stored group and
 * listener. Cancel reports a null result to the caller.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class SubscribeRetryAlertListener implements StringSelectionListener {
    final SubscribeGroupPermissionListener outer;
    final Group group;
    final OnActionCompleteListener onActionCompleteListener;

    SubscribeRetryAlertListener(SubscribeGroupPermissionListener outer, Group group, OnActionCompleteListener onActionCompleteListener) {
        this.outer = outer;
        this.group = group;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelection(String num) {
        // The selected value num is not used.
        outer.actionUtil.subscribeToGroup(group, onActionCompleteListener);
    }

    @Override
    public void onCancel() {
        onActionCompleteListener.onComplete(null);
    }
}
