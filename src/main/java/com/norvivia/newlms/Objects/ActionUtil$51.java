/*
 * Confirmation listener that subscribes the captured user to the captured group for the given days
 * value when the user accepts; declining does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

class ActionUtil$51 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final Group currentGroup;
    final String days;
    final User user;

    ActionUtil$51(ActionUtil actionUtil, Group group, String str, User user) {
        this.actionUtil = actionUtil;
        this.currentGroup = group;
        this.days = str;
        this.user = user;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelect() {
        // The completion result of the subscription is received but not used, so nothing further
        // happens after the request.
        actionUtil.subscribeToGroup(currentGroup, days, user.getId(), result -> {

        });
    }
}
