package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Timeline.SubscriberCounterActivity;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$47 implements OnActionCompleteListener {
    final ActionUtil actionUtil;

    ActionUtil$47(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;


    }

    @Override
    public void onComplete(Object result) {
        // The school must be set before the activity starts, because the new screen reads it as
        // the current school.
        actionUtil.managedActivity.setCurrentSchool((School) result);
        actionUtil.managedActivity.startActivity(SubscriberCounterActivity.class);
    }
}
