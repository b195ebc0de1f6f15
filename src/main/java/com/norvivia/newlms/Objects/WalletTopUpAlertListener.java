/*
 * Handles the wallet top-up offer shown when a subscription is denied. Confirm checks whether the
 * managed activity is a SubscriptionPaymentActivity. Cancel does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class WalletTopUpAlertListener implements OnAlertButtonClickListener {
    final SubscribeGroupPermissionListener outer;

    WalletTopUpAlertListener(SubscribeGroupPermissionListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSelect() {
        boolean onSubPage = outer.actionUtil.managedActivity instanceof SubscriptionPaymentActivity;
    }

    @Override
    public void onCancel() {

    }
}
