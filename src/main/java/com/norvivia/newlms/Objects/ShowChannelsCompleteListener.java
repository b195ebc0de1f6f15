/*
 * Ignores its result and opens the current school's channel list through the managed activity, so
 * any action this listener is attached to ends on that view.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ShowChannelsCompleteListener implements OnActionCompleteListener {
    final ActionUtil actionUtil;

    ShowChannelsCompleteListener(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    @Override
    public void onComplete(Object s) {
        actionUtil.managedActivity.getCurrentSchoolSingleton().viewChannels(actionUtil.managedActivity);
    }
}
