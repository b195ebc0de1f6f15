package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.LoginListener;

class ActionUtil$44$1 implements LoginListener {
    final ActionUtil$44 parent;

    ActionUtil$44$1(ActionUtil$44 parent) {
        this.parent = parent;


    }

    @Override
    public void onFail(String str) {
        // The failure text is shown as a toast, and the completion listener is not called.
        parent.actionUtil.managedActivity.toast(str);
    }

    @Override
    public void onLoggedIn() {

        parent.actionUtil.managedActivity.toast("Login successful");
        // Completes with the account singleton as it stands after login.
        parent.onActionCompleteListener.onComplete(parent.actionUtil.managedActivity.getMyAccountSingleton
                ());
    }
}
