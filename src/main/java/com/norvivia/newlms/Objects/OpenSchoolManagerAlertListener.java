/*
 * On confirm, opens SchoolManagerActivityMy from the activity that ActionUtil manages. Cancelling
 * leaves the user on the current screen and does nothing else.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.SchoolManager.SchoolManagerActivityMy;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class OpenSchoolManagerAlertListener implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;

    OpenSchoolManagerAlertListener(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    @Override
    public void onSelect() {
        actionUtil.managedActivity.startActivity(SchoolManagerActivityMy.class);
    }

    @Override
    public void onCancel() {

    }
}
