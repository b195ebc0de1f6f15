package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$42 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;

    ActionUtil$42(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelect() {

        // Opens the login flow; this class's handler closes the activity when the login succeeds.
        actionUtil.managedActivity.Login(new ActionUtil$42$1(this), true);
    }
}
