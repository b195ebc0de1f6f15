/*
 * Alert-button callback that, when its alert is confirmed, asks the SchoolSelectionActivity it was
 * built with to reload its school list; cancelling does nothing.
 */
package com.norvivia.newlms.School;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class SchoolCreatedListener implements OnAlertButtonClickListener {

    final SchoolSelectionActivity activity;

    SchoolCreatedListener(SchoolSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect() {
        activity.refresh();
    }

    @Override
    public void onCancel() {

    }
}
