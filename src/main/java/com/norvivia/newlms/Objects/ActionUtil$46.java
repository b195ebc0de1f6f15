package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import org.greenrobot.eventbus.EventBus;

class ActionUtil$46 implements LoginListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$46(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;


    }

    @Override
    public void onFail(String str) {
        actionUtil.managedActivity.toast(str);
    }

    @Override
    public void onLoggedIn() {

        // Sticky posts let screens that register later still receive each refresh. Every dependent
        // screen is told to reload after the account changes.
        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
        EventBus.getDefault().postSticky(new CoursePurchaseEvent());
        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
        EventBus.getDefault().postSticky(new ProfileRefreshEvent());
        EventBus.getDefault().postSticky(new MessageRefreshEvent());

        // Called only after all refresh events are posted, always with an empty string.
        onActionCompleteListener.onComplete("");
    }
}
