/*
 * Alert-button callback, used after a semester is created, that calls refresh on the
 * SemesterViewerActivity it holds when its alert is confirmed; cancelling does nothing.
 */
package com.norvivia.newlms.School;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class SemesterCreatedListener implements OnAlertButtonClickListener {

    final SemesterViewerActivity activity;

    SemesterCreatedListener(SemesterViewerActivity activity) {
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
