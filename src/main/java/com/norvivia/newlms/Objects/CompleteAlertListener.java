/*
 * This alert handler's confirm button only reports completion to the caller's listener, with an
 * empty-string result, and makes no ActionUtil call. Cancel leaves the listener unnotified, so the
 * caller hears back only on confirm.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class CompleteAlertListener implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    CompleteAlertListener(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        onActionCompleteListener.onComplete("");
    }

    @Override
    public void onCancel() {

    }
}
