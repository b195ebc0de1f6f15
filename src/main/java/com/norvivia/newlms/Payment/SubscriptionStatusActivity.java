package com.norvivia.newlms.Payment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.User;

/**
 * Shows where a subscription stands. With a "group" extra (Group.viewSubscription) it is the
 * user's subscription to that channel: free, running with the days left, or expired, and Renew
 * opens the channel's own subscription page (the preview, where the plans are paid for). Without
 * it (the "Coins" advert) it is the account's premium plan and wallet, and Subscribe starts the
 * premium plan payment. Nothing here grants access: that stays with the server's answer.
 * PaymentProcessorActivity builds on this screen for the bank details (getAccountNumbers).
 */
public class SubscriptionStatusActivity extends ManagedActivity {

    /**
     * The accounts payments can be made into, as the server's JSON (getaccountnumbers); empty until
     * getAccountNumbers has answered.
     */
    public String accountNumbers = "";
    Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses such as PaymentProcessorActivity draw their own screen.
        if (getClass() != SubscriptionStatusActivity.class) return;
        setContentView(R.layout.activity_subscription_status);
        setTitle("Subscription Status");
        String groupData = getIntent().getStringExtra("group");
        if (groupData != null) {
            try {
                group = new Group(groupData);
            } catch (Exception e) {
                group = null;
            }
        }
        showStatus();
    }

    void showStatus() {
        TextView name = findViewById(R.id.name);
        TextView status = findViewById(R.id.status);
        TextView details = findViewById(R.id.details);
        Button action = findViewById(R.id.action);
        User me = getMyAccountSingleton();
        if (group != null) {
            name.setText(group.getName());
            if (group.isFree()) {
                status.setText("This " + getChannelName() + " is free");
                details.setText("");
                action.setVisibility(View.GONE);
                return;
            }
            int days = group.getExpirationDays();
            if (group.isAdmin(me.getId())) {
                status.setText("You are an admin of this " + getChannelName());
                details.setText("");
                action.setVisibility(View.GONE);
                return;
            }
            if (group.isMember() && days > 0) {
                status.setText("Your subscription is active");
                details.setText(days + (days == 1 ? " day" : " days") + " left" + (group.getExpiration().length() > 0 ? " (expires " + group.getExpiration() + ")" : ""));
            } else {
                status.setText(group.isMember() ? "Your subscription has expired" : "You are not subscribed");
                details.setText("Subscription fee: " + group.getFormattedSubscriptionFee());
            }
            action.setText(group.isMember() && days > 0 ? "Extend Subscription" : "Renew Subscription");
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(v -> group.showPreview(this));
            return;
        }
        name.setText(me.getFullName());
        status.setText(me.isPremium() ? "Your premium plan is active" : "You are on the free plan");
        details.setText("Wallet balance: " + Global.formatCurrency(String.valueOf(me.getTotalCoinBalance())));
        action.setVisibility(me.isPremium() ? View.GONE : View.VISIBLE);
        action.setText("Subscribe for " + Global.formatCurrency(me.getPremiumFee()) + "/" + getCurrentSchoolSingleton().getPastQuestionDurationText(this));
        action.setOnClickListener(v -> new ActionUtil(this).rechargeWallet(me.getPremiumFee(), "App subscription",
                getCurrentSchoolSingleton().isMonthlyPaymentForPastQuestions(this), true, "premium_plan"));
    }

    /**
     * Fetches the accounts that payments can be made into (functions.php?getaccountnumbers) and
     * keeps the reply in accountNumbers.
     */
    public void getAccountNumbers() {
        new ActionUtil(this).getAccountNumbers(result -> accountNumbers = (String) result);
    }

    @Override
    public void refreshUI() {
        if (getClass() == SubscriptionStatusActivity.class) showStatus();
    }
}
