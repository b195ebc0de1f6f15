/*
 * Fills the payment cover for revision questions from the current account and school. The premium
 * fee and the school's duration text go into pqpayment, and pqsubscribe starts a wallet recharge
 * of that fee, monthly or not as the school says. The account and school objects are read once
 * here, and the button keeps using those same objects.
 */
package com.norvivia.newlms.Exams;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.User;

/**
 * Revision questions behind the premium plan. formatPastQuestionPayment fills the cover put over
 * them for accounts without the plan (SubjectListFragment, PostFinderActivity): what the plan
 * costs and for how long (pqpayment), and a button (pqsubscribe) that starts paying for it
 * through the wallet ("App subscription", premium_plan). The cover itself is shown or hidden by
 * the caller; nothing here opens the questions.
 */
public class RevisionQuestionFragment extends Fragment {

    public static void formatPastQuestionPayment(ManagedActivity activity, View cover) {
        // With no activity or no cover, nothing is filled in.
        if (activity == null || cover == null) return;
        User me = activity.getMyAccountSingleton();
        School school = activity.getCurrentSchoolSingleton();
        String text = "Subscribe to the premium plan for " + Global.formatCurrency(me.getPremiumFee()) + "/"
                + school.getPastQuestionDurationText(activity) + " to unlock all revision questions";
        TextView message = cover.findViewById(R.id.pqpayment);
        // pqpayment may sit outside the cover, so the whole view tree of the cover's window is
        // searched as well.
        if (message == null) message = cover.getRootView().findViewById(R.id.pqpayment);
        if (message != null) message.setText(text);
        View subscribe = cover.findViewById(R.id.pqsubscribe);
        // When the cover has no pqsubscribe button, no payment action is attached.
        if (subscribe != null) {
            // The fee is read from the same account object at the moment of the tap.
            subscribe.setOnClickListener(v -> new ActionUtil(activity).rechargeWallet(me.getPremiumFee(), "App subscription",
                    school.isMonthlyPaymentForPastQuestions(activity), true, "premium_plan"));
        }
    }
}
