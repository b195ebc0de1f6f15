/*
 * On confirm, either reports completion straight away or, when reloadGroups is set, reloads groups
 * first and reports completion after that. Cancel does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ReloadGroupsAlertListener implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final boolean reloadGroups;
    final OnActionCompleteListener actionCompleteListener;

    ReloadGroupsAlertListener(ActionUtil actionUtil, boolean reloadGroups, OnActionCompleteListener actionCompleteListener) {
        this.actionUtil = actionUtil;
        this.reloadGroups = reloadGroups;
        this.actionCompleteListener = actionCompleteListener;
    }

    @Override
    public void onSelect() {
        if (!reloadGroups) {
            actionCompleteListener.onComplete("");
        }
        else {
            // The value loadGroups delivers is dropped, so the caller gets the same empty-string
            // result as in the other branch.
            actionUtil.loadGroups(s -> actionCompleteListener.onComplete(""), true);
        }
    }

    @Override
    public void onCancel() {

    }
}
