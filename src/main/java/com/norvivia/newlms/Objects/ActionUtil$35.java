package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

/**
 * Handles the amount entered for a coin transfer to the given student and asks for confirmation
 * before anything is sent.
 */
class ActionUtil$35 implements StringSelectionListener {
    final ActionUtil actionUtil;
    final User student;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$35(ActionUtil actionUtil, User user, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.student = user;
        this.onActionCompleteListener = onActionCompleteListener;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelection(String str) {
        // The entered amount is passed on to the confirm handler unchanged; formatting applies
        // only to the displayed text.
        actionUtil.managedActivity.showAlert("You are about to transfer " + Global.formatCurrency(str) + " to " + student.getFullName() + ". Click " +
                "'Continue' to proceed.", new ActionUtil$35$1(this, str), "Continue", "Cancel");


    }
}
