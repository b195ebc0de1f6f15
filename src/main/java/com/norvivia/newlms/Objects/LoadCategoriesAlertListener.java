/*
 * On confirm, asks ActionUtil to load categories. It passes along the loadAll flag fixed when the
 * alert was built and the caller's listener for the result. Cancelling the alert starts no load
 * and fires no callback.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class LoadCategoriesAlertListener implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final boolean loadAll;
    final OnActionCompleteListener onActionCompleteListener;

    LoadCategoriesAlertListener(ActionUtil actionUtil, boolean loadAll, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.loadAll = loadAll;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        actionUtil.loadCategories(loadAll, onActionCompleteListener);
    }

    @Override
    public void onCancel() {

    }
}
