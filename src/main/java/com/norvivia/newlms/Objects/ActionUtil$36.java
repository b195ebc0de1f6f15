/*
 * Reacts to a chosen text by building a new ActionUtil on the outer instance's managedActivity and
 * running a wallet recharge with that text and the label "Wallet recharge"; cancelling does
 * nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$36 implements StringSelectionListener {
    final ActionUtil actionUtil;

    ActionUtil$36(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelection(String str) {
        final ActionUtil actionUtil = new ActionUtil(this.actionUtil.managedActivity);
        actionUtil.rechargeWallet(str, "Wallet recharge", false, false);
    }
}
