package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

class ActionUtil$35$1 implements OnAlertButtonClickListener {
    final ActionUtil$35 parent;
    final String selection;

    ActionUtil$35$1(ActionUtil$35 parent, String str) {
        this.parent = parent;
        this.selection = str;


    }


    @Override
    public void onSelect() {
        // After the transfer, the own account is fetched again so the listener receives the
        // balance as it stands after the transfer, not a cached value.
        parent.actionUtil.transferCoins(parent.student, selection, message -> {
            parent.actionUtil.getUser(parent.actionUtil.managedActivity.getMyAccountSingleton()
                    .getId(), "Loading account details", loadedUser -> {

                parent.onActionCompleteListener.onComplete(((User) loadedUser).getBalance());
                // The alert shows the message returned by the transfer, and only after the
                // refreshed balance has been delivered.
                parent.actionUtil.managedActivity.showalert((String) message);

            });
        });
    }

    @Override
    public void onCancel() {

    }
}
