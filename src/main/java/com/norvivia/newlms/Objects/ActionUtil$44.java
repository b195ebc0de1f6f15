package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.DoubleStringSelectionListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

/**
 * Receives two entered strings from a dialog and uses the first two as login credentials; the
 * third is ignored.
 */
class ActionUtil$44 implements DoubleStringSelectionListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$44(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelection(String str, String str2, String str3) {
        actionUtil.managedActivity.Login(str, str2, new ActionUtil$44$1(this), true);
    }
}
