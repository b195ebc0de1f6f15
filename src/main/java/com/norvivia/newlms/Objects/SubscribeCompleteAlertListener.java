/*
 * Handles the alert shown after a subscription request. Confirm passes the server response text,
 * kept from when the alert was built, to the caller's listener. Cancel leaves the caller
 * unnotified.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class SubscribeCompleteAlertListener implements OnAlertButtonClickListener {
    final SubscribeGroupPermissionListener outer;
    final OnActionCompleteListener onActionCompleteListener;
    final String response;

    SubscribeCompleteAlertListener(SubscribeGroupPermissionListener outer, OnActionCompleteListener onActionCompleteListener, String response) {
        this.outer = outer;
        this.onActionCompleteListener = onActionCompleteListener;
        this.response = response;
    }

    @Override
    public void onSelect() {
        onActionCompleteListener.onComplete(response);
    }

    @Override
    public void onCancel() {

    }
}
