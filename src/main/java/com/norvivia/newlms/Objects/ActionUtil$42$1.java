package com.norvivia.newlms.Objects;

import android.app.Activity;
import android.content.Intent;

import com.norvivia.newlms.Utils.LoginListener;

class ActionUtil$42$1 implements LoginListener {
    final ActionUtil$42 parent;

    ActionUtil$42$1(ActionUtil$42 parent) {
        this.parent = parent;


    }

    @Override
    public void onFail(String str) {

    }

    /**
     * After a login succeeds, RESULT_OK is set before finish() so the calling activity receives
     * it.
     */
    @Override
    public void onLoggedIn() {

        Intent intent = new Intent();
        parent.actionUtil.managedActivity.setResult(Activity.RESULT_OK, intent);
        parent.actionUtil.managedActivity.finish();
    }
}
