/*
 * Alert-button callback, used after a semester is renamed, that calls refresh on the
 * SemesterViewerActivity it holds when its alert is confirmed; cancelling does nothing.
 */
package com.norvivia.newlms.School;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class SemesterUpdatedListener implements OnAlertButtonClickListener {

    final SemesterViewerActivity activity;

    SemesterUpdatedListener(SemesterViewerActivity activity) {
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
