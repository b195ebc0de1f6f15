/*
 * String-selection listener tied to an ActionUtil instance; neither its selection nor its cancel
 * callback acts on the text or on the stored reference.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$43 implements StringSelectionListener {
    final ActionUtil actionUtil;

    ActionUtil$43(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelection(String str) {

    }
}
