/*
 * Checks a password the user typed against the stored login password and turns the outcome into a
 * permission decision for the wrapped listener. A match grants. A mismatch or a cancel denies.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class PasswordSelectionListener implements StringSelectionListener {
    final ActionUtil actionUtil;
    final PermissionRequestListener permissionRequestListener;

    PasswordSelectionListener(ActionUtil actionUtil, PermissionRequestListener permissionRequestListener) {
        this.actionUtil = actionUtil;
        this.permissionRequestListener = permissionRequestListener;
    }

    @Override
    public void onSelection(String s) {
        // The comparison is exact and case-sensitive. The argument s must be non-null, or equals
        // throws before either callback runs.
        if (s.equals(actionUtil.managedActivity.global.getLoginPassword())) {
            permissionRequestListener.onGranted();
        }
        else {
            // On a mismatch the user sees a toast before the denial callback fires.
            actionUtil.managedActivity.toast("Password is incorrect");
            permissionRequestListener.onDenied();
        }
    }

    @Override
    public void onCancel() {
        permissionRequestListener.onDenied();
    }
}
