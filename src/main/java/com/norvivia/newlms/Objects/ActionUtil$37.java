/*
 * Handles a chosen text by starting a PIN subscription through a new ActionUtil built on the outer
 * instance's activity, then notifying the stored completion listener.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$37 implements StringSelectionListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$37(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelection(String str) {
        final ActionUtil actionUtil = new ActionUtil(this.actionUtil.managedActivity);
        actionUtil.subcribeViaPin(str, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object result) {
                // The subscription result is dropped and the caller always receives an empty
                // string, so it learns only that the flow finished.
                onActionCompleteListener.onComplete("");
            }
        });
    }
}
