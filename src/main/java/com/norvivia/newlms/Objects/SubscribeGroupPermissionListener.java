/*
 * Runs the group subscription once it is granted. It sends the request for the logged-in account,
 * the beneficiary, the group, the amount and the duration, with a progress message shown. On reply
 * it posts sticky refresh events and shows the server text in an alert whose confirm passes that
 * text on. Request errors show a retry or exit alert. A denial offers a wallet top-up instead.
 */
package com.norvivia.newlms.Objects;

import android.util.Log;

import com.norvivia.newlms.Objects.Events.CartUpdateEvent;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.NewChannelNotificationEvent;
import com.norvivia.newlms.Objects.Events.NotificationRefreshEvent;
import com.norvivia.newlms.Objects.Events.PaymentSuccessEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;

import org.greenrobot.eventbus.EventBus;

class SubscribeGroupPermissionListener implements PermissionRequestListener {
    final ActionUtil actionUtil;
    final String userId;
    final Group group;
    /**
     * Sent as its decimal string. For example, 1500 is sent as "1500".
     */
    final int amount;
    final String duration;
    final OnActionCompleteListener onActionCompleteListener;

    SubscribeGroupPermissionListener(ActionUtil actionUtil, String userId, Group group, int amount, String duration, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.userId = userId;
        this.group = group;
        this.amount = amount;
        this.duration = duration;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onGranted() {
        final InternetReader internetReader = new InternetReader(actionUtil.managedActivity);
        internetReader.setUrl("schoolfunctions.php?subscribetogroup=true");
        // userid is always the logged-in account, while beneficiaryid is the userId given at
        // construction, so the two may differ.
        internetReader.addParams("userid", actionUtil.managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("beneficiaryid", userId);
        internetReader.addParams("groupid", group.getId());
        internetReader.addParams("amount", String.valueOf(amount));
        internetReader.addParams("overrideverification", "true");
        internetReader.addParams("duration", duration);
        // The debug log records the group's subscription fee, not the amount field that is
        // actually sent.
        Log.d("kjhkjhgkjhskdf",">>>>"+actionUtil.managedActivity.getMyAccountSingleton().getId()+">>"+group.getId()+">>>>"+group.getSubscriptionFee()+">>>"+duration);

        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Activating subscription");
        // The reply is not checked for OK. Every completed request posts all the refresh events
        // and shows the reply text.
        internetReader.setOnInternetCompleteListener(s -> {
            EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
            EventBus.getDefault().postSticky(new TimelineRefreshEvent());
            EventBus.getDefault().postSticky(new MessageRefreshEvent());
            EventBus.getDefault().postSticky(new PaymentSuccessEvent());
            EventBus.getDefault().postSticky(new CartUpdateEvent());
            EventBus.getDefault().postSticky(new CoursePurchaseEvent());
            EventBus.getDefault().postSticky(new NotificationRefreshEvent());
            EventBus.getDefault().postSticky(new NewChannelNotificationEvent(actionUtil.managedActivity));
            // The reply text is shown in the alert and also kept by
            // SubscribeCompleteAlertListener, which forwards it as the result on confirm.
            actionUtil.managedActivity.showAlert(s, new SubscribeCompleteAlertListener(this, onActionCompleteListener, s), "OK");
        });
        internetReader.setOnErrorListener(s -> {
            // Retry calls ActionUtil.subscribeToGroup with only the group and listener, so this
            // listener's userId, amount and duration are not passed back directly.
            actionUtil.managedActivity.showRetryExitAlert(s, new SubscribeRetryAlertListener(this, group, onActionCompleteListener));
        });
        internetReader.start();
    }

    @Override
    public void onDenied() {
        // Confirm goes to WalletTopUpAlertListener. "Not now" goes to that listener's empty
        // onCancel.
        actionUtil.managedActivity.showAlert("Your balance is too low for this transaction. Would you like to get add more money to your wallet?", "OK", "Not now", new WalletTopUpAlertListener(this));

    }
}
