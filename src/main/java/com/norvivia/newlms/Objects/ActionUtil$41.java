/*
 * Alert-button listener that passes a confirmation on to a stored completion listener; pressing
 * cancel triggers nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$41 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$41(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener= onActionCompleteListener;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelect() {
        // Only confirmation reaches the caller, and always with an empty string as the result.
        onActionCompleteListener.onComplete("");
    }
}
