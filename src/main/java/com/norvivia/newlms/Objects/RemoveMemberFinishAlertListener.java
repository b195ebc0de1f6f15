/*
 * Handles the alert shown after the logged-in user leaves a channel. Confirm sends an empty-string
 * selection to the selection listener and then finishes the managed activity. Cancel only finishes
 * it.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class RemoveMemberFinishAlertListener implements OnAlertButtonClickListener {
    final RemoveMemberAlertListener outer;
    final StringSelectionListener stringSelectionListener;

    RemoveMemberFinishAlertListener(RemoveMemberAlertListener outer, StringSelectionListener stringSelectionListener) {
        this.outer = outer;
        this.stringSelectionListener = stringSelectionListener;
    }

    @Override
    public void onSelect() {
        stringSelectionListener.onSelection("");
        outer.actionUtil.managedActivity.finish();
    }

    @Override
    public void onCancel() {
        outer.actionUtil.managedActivity.finish();
    }
}
